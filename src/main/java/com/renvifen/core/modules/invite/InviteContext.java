/*
 * Defines fourteen fixed invite context constants; ordinal() and values() follow their declared
 * order.
 */
package com.renvifen.core.modules.invite;

public enum InviteContext {
    Unknown, Achievement, DiceInviteThing, EndTurnOverlay, GameRequest,
    MainMenu, NewGame, Promo, NewUserFlow, IAPScreen, InviteAd,
    NotificationAction, Leaderboards, DeepLink
}
