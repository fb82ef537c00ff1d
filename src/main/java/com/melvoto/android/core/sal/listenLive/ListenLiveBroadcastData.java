/*
 * Mutable holder for the state of a live audio broadcast: the running game's id, its stream URL,
 * and a game-status flag.
 */
package com.melvoto.android.core.sal.listenLive;

public class ListenLiveBroadcastData {
    /**
     * The game id starts as an empty string while the URL starts as null, so callers test the two
     * differently.
     */
    private String runningGameId = "";
    private String runningStreamingURL;
    private boolean currentGameStatus;

    public boolean isCurrentGameStatus() {
        return currentGameStatus;
    }

    public void setCurrentGameStatus(boolean currentGameStatus) {
        this.currentGameStatus = currentGameStatus;
    }

    public String getRunningGameId() {
        return runningGameId;
    }

    public void setRunningGameId(String runningGameId) {
        this.runningGameId = runningGameId;
    }

    public String getRunningStreamingURL() {
        return runningStreamingURL;
    }

    public void setRunningStreamingURL(String runningStreamingURL) {
        this.runningStreamingURL = runningStreamingURL;
    }
}
