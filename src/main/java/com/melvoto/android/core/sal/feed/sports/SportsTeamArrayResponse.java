package com.melvoto.android.core.sal.feed.sports;

import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;

/**
 * A page of sports teams.
 */
public class SportsTeamArrayResponse extends GenericPaginatedServiceResponse<SportsTeam> {
}
