package app.pending;

import android.app.PendingIntent;

/**
 * Holds the pending intents for the two intent types, together with fallbacks
 * that are only offered when allowed and {@link #timeMillis} does not exceed {@link #limitMillis}
 */
public final class PendingActions {
	public final long timeMillis;
	public final long limitMillis;
	/**
	 * First and fallback intents for type 1 ({@link #firstIntent}, {@link #firstFallback})
	 * and for type 0 ({@link #secondIntent}, {@link #secondFallback})
	 */
	public final PendingIntent firstIntent,
	firstFallback,
	secondIntent,
	secondFallback;
	public boolean shown = false;
	public final int type;

	/**
	 * Arguments give firstIntent and secondIntent before the two fallbacks, unlike the field
	 * grouping.
	 */
	public PendingActions(final int type, final long timeMillis, final long limitMillis, final PendingIntent firstIntent, final PendingIntent secondIntent, final PendingIntent firstFallback, final PendingIntent secondFallback){
		this.type 		   = type;
		this.timeMillis    =  timeMillis;
		this.limitMillis   =  limitMillis;
		this.firstIntent   =   firstIntent;
		this.secondIntent   =   secondIntent;
		this.firstFallback = firstFallback;
		this.secondFallback = secondFallback;
	}

	/**
	 * Type 0 uses the second pair and type 1 the first, and a non-null primary always wins. A
	 * fallback needs allowFallback and timeMillis <= limitMillis, the stored time rather than the
	 * clock. Other types yield null.
	 */
	public final PendingIntent selectIntent(final IntentOptions options){
		final long now = timeMillis, limit = limitMillis;
		final boolean allowFallback = options.allowFallback;
		final int updateType = options.type;
		if (updateType == 0) {
			PendingIntent pending = secondIntent;
			if(pending != null) return  pending;
			if(allowFallback && now <= limit) return  secondFallback;
		} else if(updateType == 1) {
			PendingIntent pending = firstIntent;
			if(pending != null) return  pending;
			if(allowFallback && now <= limit) return firstFallback;
		}
		return  null;
	}
}
