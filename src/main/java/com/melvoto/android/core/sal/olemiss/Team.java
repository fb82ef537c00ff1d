/*
 * Holds one side of a game: name, logo, abbreviation, id, mascot, win-loss record, score and rank
 * as strings, plus a box score map and lists of line-score and overtime values. Games keeps one
 * instance for the visiting team and one for the home team. Apart from Rank, each field has a
 * getter and setter that store or return the given object as is.
 */
package com.melvoto.android.core.sal.olemiss;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Team implements Serializable
{

	private String WLRecord;

	/**
	 * Holds the text "LineScore", the same spelling as the line-score field below.
	 */
	public static final String LINE_SCORE = "LineScore";

	private String Name;

	private String Logo;

	private String Abbr;

	private String Id;

	private String Mascot;

	private String Score;

	private String Rank;

	/**
	 * Box score values keyed by string; the values are typed only as Object, so readers must cast
	 * them.
	 */
	private HashMap<String, Object> BoxScore;

	/**
	 * Score values held as Double, in list order as given to the setter.
	 */
	private ArrayList<Double> LineScore;

	/**
	 * Overtime score values, kept separately from LineScore.
	 */
	private ArrayList<Double> OT;

	public String getWLRecord()
	{
		return WLRecord;
	}

	public void setWLRecord(String WLRecord)
	{
		this.WLRecord = WLRecord;
	}

	public String getName()
	{
		return Name;
	}

	public void setName(String Name)
	{
		this.Name = Name;
	}

	public String getLogo()
	{
		return Logo;
	}

	public void setLogo(String Logo)
	{
		this.Logo = Logo;
	}

	public String getAbbr()
	{
		return Abbr;
	}

	public void setAbbr(String Abbr)
	{
		this.Abbr = Abbr;
	}

	public String getId()
	{
		return Id;
	}

	public void setId(String Id)
	{
		this.Id = Id;
	}

	public String getMascot()
	{
		return Mascot;
	}

	public void setMascot(String Mascot)
	{
		this.Mascot = Mascot;
	}

	public String getScore()
	{
		return Score;
	}

	public void setScore(String Score)
	{
		this.Score = Score;
	}

	public ArrayList<Double> getLineScore()
	{
		return LineScore;
	}

	public void setLineScore(ArrayList<Double> lineScore)
	{
		LineScore = lineScore;
	}

	public ArrayList<Double> getOT()
	{
		return OT;
	}

	public void setOT(ArrayList<Double> OT)
	{
		this.OT = OT;
	}

	public HashMap<String, Object> getBoxScore()
	{
		return BoxScore;
	}

	public void setBoxScore(HashMap<String, Object> boxScore)
	{
		BoxScore = boxScore;
	}

	/**
	 * Rank has a getter but no setter, so no method in this class assigns it.
	 */
	public String getRank()
	{
		return Rank;
	}

	@Override
	public String toString()
	{
		// The text includes BoxScore but leaves out Rank, LineScore and OT.
		return "ClassPojo [WLRecord = " + WLRecord + ", Name = " + Name + ", Logo = " + Logo + ", Abbr = " + Abbr + ", Id = " + Id + ", Mascot = " + Mascot + ", Score = " + Score + ", BoxScore = " + BoxScore + "]";
	}

}
