/*
 * Carries one progress report for a named metric, with Gson serializing only the @Expose fields.
 * The game id is not set by either constructor and must be added with setGameId before sending.
 */
package com.renvifen.core.modules.achievements;

import com.google.gson.annotations.Expose;

public class ProgressDto {
  private static final String TAG = ProgressDto.class.getCanonicalName();

  @Expose private String metric;
  @Expose private String gameId;
  @Expose private int quantity;

  public ProgressDto(String metric, int quantity) {
    this.metric = metric;
    this.quantity = quantity;
  }

  /**
   * Defaults the quantity to a single unit.
   */
  public ProgressDto(String metric){
    this(metric, 1);
  }

  public void setGameId(String gameId) {
    this.gameId = gameId;
  }

  public String getMetric() {
    return metric;
  }

  public String getGameId() {
    return gameId;
  }

  public int getQuantity() {
    return quantity;
  }
}
