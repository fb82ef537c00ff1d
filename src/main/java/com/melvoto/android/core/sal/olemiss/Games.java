/*
 * Holds one game for a schedule or scoreboard: the two teams, times, links, venue, period and box
 * score data, mostly through plain getters and setters. Two getters normalize on read and write
 * the result back into the field: getGameState upper-cases the state, and getTimeFormat turns
 * "None" into null. getGameType and getSortOrder both work from that state and treat a null state
 * as past, and getSortOrder also scales by the sport's sort id. Equality and hashing key on the
 * game Id regardless of letter case, and fall back to object identity when the Id is empty.
 */
package com.melvoto.android.core.sal.olemiss;

import android.text.TextUtils;

import com.melvoto.android.core.bll.SportScheduleManager;
import com.melvoto.android.core.bll.olemiss.ScoreBoardManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

public class Games implements Serializable
{

	private String SportName;

	private String Id;

	private Team VisTeam;

	private Team HomeTeam;

	private String SportType;

	private String TicketUrl;

	private String EndTime;

	private String StartTime;

	private String ListenLiveUrl;

	private String json;

	private String WatchLiveUrl;

	private String IsHomeField;

	private String TimeFormat;

	private int TotalPeriods;

	private String GameState;

	private String IsOvertime;

	private String IsPlayoff;

	private String Venue;

	private String Period;

	private String PeriodTime;

	private String Time;

	private String TvStationsAbbr;

	private Tournament Tournament;

	private String UtcStartTime;

	/**
	 * Box score rows as string keys and string values, stored and returned as given.
	 */
	private HashMap<String, String> BoxScoreRows;

	/**
	 * Base weights for getSortOrder; each is a hundred times the one before, so past games sort
	 * lowest and future games highest before the sport multiplier is applied.
	 */
	private final int sortValPast = 10;

	private final int sortValCurrent = 1000;

	private final int sortValFuture = 100000;

	/**
	 * Defaults to true until a caller sets it.
	 */
	private boolean HeadToHead = true;

	private boolean isSeen;

	public boolean isSeen()
	{
		return isSeen;
	}

	public void setSeen(boolean isSeen)
	{
		this.isSeen = isSeen;
	}

	public String getPeriod()
	{
		return Period;
	}

	public void setPeriod(String Period)
	{
		this.Period = Period;
	}

	public String getIsHomeField()
	{
		return IsHomeField;
	}

	public void setIsHomeField(String IsHomeField)
	{
		this.IsHomeField = IsHomeField;
	}

	public String getPeriodTime()
	{
		return PeriodTime;
	}

	public void setPeriodTime(String PeriodTime)
	{
		this.PeriodTime = PeriodTime;
	}

	public int getTotalPeriods()
	{
		return TotalPeriods;
	}

	public void setTotalPeriods(int totalPeriods)
	{
		TotalPeriods = totalPeriods;
	}

	public HashMap<String, String> getBoxScoreRows()
	{
		return BoxScoreRows;
	}

	public void setBoxScoreRows(HashMap<String, String> boxScoreRows)
	{
		BoxScoreRows = boxScoreRows;
	}

	public Team getVisTeam()
	{
		return VisTeam;
	}

	public void setVisTeam(Team Team)
	{
		VisTeam = Team;
	}

	public Team getHomeTeam()
	{
		return HomeTeam;
	}

	public void setHomeTeam(Team HomeTeam)
	{
		this.HomeTeam = HomeTeam;
	}

	public String getSportType()
	{
		return SportType;
	}

	public void setSportType(String SportType)
	{
		this.SportType = SportType;
	}

	public String getSportName()
	{
		return SportName;
	}

	public void setSportName(String sportName)
	{
		this.SportName = sportName;
	}

	public String getIsOvertime()
	{
		return IsOvertime;
	}

	public void setIsOvertime(String IsOvertime)
	{
		this.IsOvertime = IsOvertime;
	}

	public String getIsPlayoff()
	{
		return IsPlayoff;
	}

	public void setIsPlayoff(String IsPlayoff)
	{
		this.IsPlayoff = IsPlayoff;
	}

	public String getVenue()
	{
		return Venue;
	}

	public void setVenue(String Venue)
	{
		this.Venue = Venue;
	}

	public String getGameState()
	{
		// Upper-cases the stored field in place; getGameType reads the state through this getter.
		if (GameState != null)
		{
			GameState = GameState.toUpperCase();
		}
		return GameState;
	}

	public void setGameState(String GameState)
	{
		this.GameState = GameState;
	}

	public String getId()
	{
		return Id;
	}

	public void setId(String Id)
	{
		this.Id = Id;
	}

	public String getEndTime()
	{
		return EndTime;
	}

	public void setEndTime(String EndTime)
	{
		this.EndTime = EndTime;
	}

	public String getStartTime()
	{
		return StartTime;
	}

	public void setStartTime(String StartTime)
	{
		this.StartTime = StartTime;
	}

	public String getUtcStartTime()
	{
		return UtcStartTime;
	}

	public void setUtcStartTime(String utcStartTime)
	{
		UtcStartTime = utcStartTime;
	}

	public String getJson()
	{
		return json;
	}

	public void setJson(String json)
	{
		this.json = json;
	}

	public String getTicketUrl()
	{
		return TicketUrl;
	}

	public void setTicketUrl(String ticketUrl)
	{
		TicketUrl = ticketUrl;
	}

	public String getListenLiveUrl()
	{
		return ListenLiveUrl;
	}

	public void setListenLiveUrl(String listenLiveUrl)
	{
		ListenLiveUrl = listenLiveUrl;
	}

	public String getWatchLiveUrl()
	{
		return WatchLiveUrl;
	}

	public void setWatchLiveUrl(String watchLiveUrl)
	{
		WatchLiveUrl = watchLiveUrl;
	}

	public SportScheduleManager.SportGameStatusType getGameType()
	{
		// A null state maps to PAST; any other value, once upper-cased, must match an enum constant
		// name, or valueOf throws IllegalArgumentException.
		return getGameState() == null ? SportScheduleManager.SportGameStatusType.PAST : SportScheduleManager.SportGameStatusType.valueOf(getGameState());
	}

	public String getTvStationsAbbr()
	{
		return TvStationsAbbr;
	}

	public void setTvStationsAbbr(String tvStationsAbbr)
	{
		TvStationsAbbr = tvStationsAbbr;
	}

	public Tournament getTournament()
	{
		return Tournament;
	}

	public void setTournament(Tournament tournament)
	{
		Tournament = tournament;
	}

	public String getTime()
	{
		return Time;
	}

	public void setTime(String time)
	{
		Time = time;
	}

	public int getSortOrder()
	{
		int sortVal = 0;
		// A null game state is weighted as PAST, matching getGameType.
		if (getGameState() == null || getGameState().equalsIgnoreCase(ScoreBoardManager.GameStatus.PAST.getValue()))
			sortVal = sortValPast;
		else if (getGameState().equalsIgnoreCase(ScoreBoardManager.GameStatus.CURRENT.getValue()))
			sortVal = sortValCurrent;
		else if (getGameState().equalsIgnoreCase(ScoreBoardManager.GameStatus.FUTURE.getValue()))
			sortVal = sortValFuture;

		// A sort id above zero multiplies the base weight, e.g. a CURRENT game with sort id 3
		// gives 1000 * 3 = 3000 and a FUTURE game with sort id 1 gives 100000. A sort id of zero
		// or less leaves the base weight unchanged, and a state that matches none of the three
		// values keeps sortVal at 0.
		int sortOrder = SportSelectionManager.Instance.getSortIdFromStringID(getSportType());
		if (sortOrder > 0)
		{
			sortVal = sortVal * sortOrder;
		}
		return sortVal;
	}

	public String getTimeFormat()
	{
		// The isEmpty check keeps a null format away from equalsIgnoreCase. "None" in any letter
		// case is cleared in the field itself, so later calls return null without testing again.
		if (!TextUtils.isEmpty(TimeFormat) && TimeFormat.equalsIgnoreCase("None"))
		{
			TimeFormat = null;
		}
		return TimeFormat;
	}

	public void setTimeFormat(String timeFormat)
	{
		TimeFormat = timeFormat;
	}

	public boolean isHeadToHead()
	{
		return HeadToHead;
	}

	public void setHeadToHead(boolean headToHead)
	{
		HeadToHead = headToHead;
	}

	@Override
	public boolean equals(Object object)
	{
		// COMPARE with Game Id
		if (!TextUtils.isEmpty(getId()))
		{
			// Dispatches on the argument's type: a String or another Games is compared with its Id
			// ignoring case, GameData is compared through the text form of its Id, and Integer is
			// compared by parsing this game's Id as a number.
			if (object instanceof String)
				return getId().equalsIgnoreCase((String) object);
			else if (object instanceof GameData)
				return getId().equalsIgnoreCase(String.valueOf(((GameData) object).getId()));
			else if (object instanceof Games && !TextUtils.isEmpty(((Games) object).getId()))
				return getId().equalsIgnoreCase(((Games) object).getId());
			else if (object instanceof Integer)
				return Integer.valueOf(getId()).equals(object);
		}
		// Reached when this game has no Id, or the argument matches no case above, such as a Games
		// with an empty Id; Object.equals then compares identity.
		return super.equals(object);
	}

	@Override
	public int hashCode()
	{
		// Upper-casing with Locale.ROOT gives Ids that differ only in letter case the same hash
		// code, which fits equals treating them as equal.
		if (!TextUtils.isEmpty(getId()))
			return getId().toUpperCase(Locale.ROOT).hashCode();
		return super.hashCode();
	}
}
