package com.renvifen.core.modules.game.api.v3;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

public class CommandBuilder {
    private static final String TAG = CommandBuilder.class.getCanonicalName();

    public List<Command> endTurn(Game g) {
        return endTurn(g.getStatus(), g.getWinningPlayerId());
    }

    public List<Command> endTurn(GenericTurnResults results) {
        return endTurn(
                results.getDeviceGameStatus().getMappedStatus(),
                results.getWinningPlayerId());
    }

    /**
     * Statuses 3, -1 and 1 give [TurnOver]; 2 and 6 give [GameOver]; any other status gives
     * [TurnOver, GameOver].
     */
    private List<Command> endTurn(int status, long winningUserId) {
        List<Command> commands = new ArrayList<>();
        commands.add(new Command(Command.EXEC, Command.TURN_OVER));

        // Statuses 3, -1 and 1 only send a turn over command; all others also send a GameOver command.
        if (status != 3
                && status != -1
                && status != 1) {

            // Declined (2) and resigned (6) games send only the GameOver command.
            if (status == 2 || status == 6) {
                commands.clear();
            }

            // Finish up with a game over line that sets the outcome (or declines)
            JsonArray array = new JsonArray();
            // Command spreads this array, so the GameOver command carries the status and the
            // winner id as two separate arguments.
            array.add(new JsonPrimitive(status));
            // Statuses 2 and 5 have no winner.
            if (status == 2
                    || status == 5) {
                // This overrides whatever winner id the caller passed.
                winningUserId = 0;
            }
            array.add(new JsonPrimitive(winningUserId));
            commands.add(new Command(Command.EXEC, Command.GAME_OVER, array));
        }
        return commands;
    }
}
