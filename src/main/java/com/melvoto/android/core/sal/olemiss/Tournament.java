/*
 * Holds a tournament's name and outcome score as plain strings with a getter and setter each;
 * Games holds one through its Tournament field.
 */
package com.melvoto.android.core.sal.olemiss;

import java.io.Serializable;

public class Tournament implements Serializable
{

	private String Name;

	private String OutcomeScore;

	public String getName()
	{
		return Name;
	}

	public void setName(String name)
	{
		Name = name;
	}

	public String getOutcomeScore()
	{
		return OutcomeScore;
	}

	public void setOutcomeScore(String outcomeScore)
	{
		OutcomeScore = outcomeScore;
	}

}
