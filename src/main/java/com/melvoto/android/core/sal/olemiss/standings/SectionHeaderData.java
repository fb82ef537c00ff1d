package com.melvoto.android.core.sal.olemiss.standings;

/**
 * Base of the standings rows. The standings list fills headerId and headerText with the index
 * and name of the conference a row belongs to; neither comes from the server.
 */
public class SectionHeaderData {
    public int headerId;
    public String headerText;
}
