/*
 * Holds one game's schedule, score, team, venue and broadcast details on top of GameDataBase.
 * equals treats a game as equal to a String, Integer, GameData or Games that carries the same id.
 * convertToGameObject copies most of the fields into a new Games object.
 */
package com.melvoto.android.core.sal.olemiss;

import com.melvoto.android.core.bll.SportScheduleManager;
import com.melvoto.android.core.bll.olemiss.ScoreBoardManager;
import com.melvoto.android.core.sal.stats.GameStatusType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class GameData extends GameDataBase implements Serializable {
    private String Period;
    private String PeriodTime;
    private String IsOvertime;
    private String Month;
    private String DayNum;
    private String Time;
    private String TimeFormat;
    private String Day;
    private String Year;
    private String OpponentName;
    private String OpponentMascot;
    private String TicketUrl;
    private String Venue;
    private String headerText;
    private HashMap<String,String> BoxScoreRows;
    private Team HomeTeam;
    private Team VisTeam;
    private boolean IsHomeGame;
    private String SportName;
    private String SportType;
    private String UtcStartTime;
    private ScoreBoardManager.GameStatus gameStatus;
    private GameStatusType gameStatusType;
    private String GameState;
    private String ListenLiveUrl;
    private String TvStationsAbbr;
    private int TotalPeriods;
    private Tournament Tournament;
    private ArrayList<Games>Games;
    private boolean HeadToHead = false;

    public ArrayList<Games> getGames()
    {
        return Games;
    }

    public String getPeriod() {
        return Period;
    }

    public void setPeriod(String period) {
        Period = period;
    }

    public String getPeriodTime() {
        return PeriodTime;
    }

    public void setPeriodTime(String periodTime) {
        PeriodTime = periodTime;
    }

    public int getTotalPeriods() {
        return TotalPeriods;
    }

    public void setTotalPeriods(int totalPeriods) { TotalPeriods = totalPeriods; }

    /**
     * Returns the stored String as it is, not a boolean.
     */
    public String isOvertime() {
        return IsOvertime;
    }

    public void setIsOvertime(String isOvertime){
        IsOvertime=isOvertime;
    }

    public String getDay() {
        return Day;
    }

    public void setDay(String day) {
        Day = day;
    }

    public String getMonth() {
        return Month;
    }

    public void setMonth(String month) {
        Month = month;
    }

    public String getYear() {
        return Year;
    }

    public void setYear(String year) {
        Year = year;
    }

    public String getDayNum() {
        return DayNum;
    }

    public void setDayNum(String dayNum) {
        DayNum = dayNum;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getOpponentName() {
        return OpponentName;
    }

    public void setOpponentName(String opponentName) {
        OpponentName = opponentName;
    }

    public String getOpponentMascot() {
        return OpponentMascot;
    }

    public void setOpponentMascot(String opponentMascot) {
        OpponentMascot = opponentMascot;
    }

    public String getVenue() {
        return Venue;
    }

    public void setVenue(String venue) {
        Venue = venue;
    }

    public String getTicketUrl() {
        return TicketUrl;
    }

    public void setTicketUrl(String ticketUrl) {
        TicketUrl = ticketUrl;
    }

    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String headerTitle) { this.headerText = headerTitle; }

    public GameStatusType getGameStatusType() {
        return gameStatusType;
    }

    public void setGameStatusType(GameStatusType gameType) { this.gameStatusType = gameType; }

    public HashMap<String,String> getBoxScoreRows() {
        return BoxScoreRows;
    }

    public void setBoxScoreRows(HashMap<String,String> boxScoreRows) {
        BoxScoreRows = boxScoreRows;
    }

    public Team getHomeTeam() {
        return HomeTeam;
    }

    public void setHomeTeam(Team homeTeam) { this.HomeTeam = homeTeam; }

    public Team getVisTeam() {
        return VisTeam;
    }

    public void setVisTeam(Team visTeam) {
        VisTeam = visTeam;
    }

    public boolean isHomeGame() {
        return IsHomeGame;
    }

    public void setIsHomeGame(boolean isHomeGame) { this.IsHomeGame = isHomeGame; }

    public String getSportName() { return SportName; }

    public void setSportName(String sportName) { SportName = sportName; }

    public String getSportType() {
        return SportType;
    }

    public void setSportType(String sportType)
    {
        SportType = sportType;
    }

    public String getUtcStartTime() {
        return UtcStartTime;
    }

    public void setUtcStartTime(String utcStartTime) { UtcStartTime = utcStartTime; }

    public ScoreBoardManager.GameStatus getGameStatus() { return gameStatus; }

    public void setGameStatus(ScoreBoardManager.GameStatus status) { this.gameStatus = status; }

    public String getGameState() { return GameState; }

    /**
     * Enum valueOf needs an exact, case-sensitive constant name. Any other GameState throws
     * IllegalArgumentException, and a null GameState throws NullPointerException.
     */
    public SportScheduleManager.SportGameStatusType getGameType() { return SportScheduleManager.SportGameStatusType.valueOf(GameState); }

    public String getListenLiveUrl() { return ListenLiveUrl; }

    public void setListenLiveUrl(String listenLiveUrl) { this.ListenLiveUrl = listenLiveUrl; }

    public String getTvStationsAbbr() { return TvStationsAbbr; }

    public void setTvStationsAbbr(String tvStationsAbbr) { TvStationsAbbr = tvStationsAbbr; }

    public Tournament getTournament() { return Tournament; }

    public void setTournament(Tournament tournament) { Tournament = tournament; }

    public String getTimeFormat() { return TimeFormat; }

    public void setTimeFormat(String timeformat) { TimeFormat = timeformat; }

    public boolean isHeadToHead() { return HeadToHead; }

    public void setHeadToHead(boolean headToHead) { HeadToHead = headToHead; }

    /**
     * Matches on id across several types. For example, a game with id 42 equals the String "42",
     * the Integer 42, and any GameData or Games whose id is 42. Any other type falls back to the
     * superclass check. The starting value of true is always replaced by one of the branches.
     */
    public boolean equals(Object val)
    {
        boolean isMatch = true;
        if(val instanceof String)
        {
            // The id is turned into text before comparing. Ignoring case has no effect on digits,
            // but a String with spaces, such as " 42", does not match.
            isMatch = String.valueOf(getId()).equalsIgnoreCase((String)val);
        }
        else if(val instanceof GameData)
        {
            isMatch = getId() == ((GameData)val).getId();
        }
        else if(val instanceof Games)
        {
            // A Games id is a String, so it is compared as text.
            isMatch = String.valueOf(getId()).equalsIgnoreCase(((Games)val).getId());
        }
        else if(val instanceof Integer)
        {
            isMatch = getId() == ((Integer)val).intValue();
        }
        else
        {
            isMatch = super.equals(val);
        }

        return isMatch;
    }

    /**
     * Builds a new Games from this game. Day, Month, Year, DayNum, the opponent fields,
     * headerText, both status fields and the Games list are not copied. End time and playoff flag
     * are set to null explicitly.
     */
    public Games convertToGameObject()
    {
        Games games = new Games();
        // A numeric id becomes its text form, for example 7 becomes "7".
        games.setId(String.valueOf(getId()));
        // The boolean becomes the text "true" or "false".
        games.setIsHomeField(String.valueOf(isHomeGame()));
        games.setSportType(getSportType());
        games.setSportName(getSportName());
        games.setVisTeam(getVisTeam());
        games.setHomeTeam(getHomeTeam());
        games.setBoxScoreRows(getBoxScoreRows());
        games.setVenue(getVenue());
        games.setTicketUrl(getTicketUrl());
        games.setTotalPeriods(getTotalPeriods());
        games.setIsOvertime(isOvertime());
        games.setStartTime(getStartTime());
        games.setUtcStartTime(getUtcStartTime());
        games.setPeriod(getPeriod());
        games.setPeriodTime(getPeriodTime());
        games.setEndTime(null);
        games.setIsPlayoff(null);
        games.setTime(getTime());
        games.setListenLiveUrl(getListenLiveUrl());
        games.setTvStationsAbbr(getTvStationsAbbr());
        games.setTournament(getTournament());
        games.setGameState(getGameState());
        games.setTimeFormat(getTimeFormat());
        games.setHeadToHead(isHeadToHead());

        return games;
    }
}
