package com.melvoto.android.core.sal.rewards;

/**
 * The user's rewards account as the rewards server returns it after a redeem. The screens only
 * pass it on, so it declares no fields; Gson skips the JSON keys it does not know.
 */
public class Account {
}
