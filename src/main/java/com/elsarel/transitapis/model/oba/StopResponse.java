package com.elsarel.transitapis.model.oba;

/**
 * Body type of TransitApiInterface.getObaStop, the OneBusAway stop call. No code reads its
 * content, so it declares no members.
 */
public final class StopResponse {
}
