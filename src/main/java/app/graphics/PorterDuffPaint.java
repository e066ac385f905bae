package app.graphics;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.LocaleList;

/**
 * Android Paint that can be created with a {@link PorterDuff.Mode} transfer mode
 */
public final class PorterDuffPaint extends Paint {
	/**
	 * Default flags and no transfer mode, as with a plain Paint.
	 */
	public PorterDuffPaint(){}
    /**
     * @param flags Paint flags
     * @see Paint#setFlags(int)
     */
    public PorterDuffPaint(int flags) { 
    	super(flags); 
    }
    /**
     * @param mode Mode for specifying how colors are combined
     * @see PorterDuff.Mode
     */
    public PorterDuffPaint(PorterDuff.Mode mode) { 
    	// Flags stay at the Paint defaults; only the transfer mode is set.
    	this.setXfermode(new PorterDuffXfermode(mode)); 
    }
    /**
     * Anti-aliased paint with the given transfer mode; the given flags are not applied
     * 
     * @param mode Mode for specifying how colors are combined
     * @see PorterDuff.Mode
     */
    public PorterDuffPaint(PorterDuff.Mode mode, int flags) { 
    	// The paint always starts with only ANTI_ALIAS_FLAG set, then gets its own
    	// PorterDuffXfermode.
    	super(ANTI_ALIAS_FLAG);
    	this.setXfermode(new PorterDuffXfermode(mode));
    }
    /**
     * Does nothing, the given locales are ignored
     * 
     * @param locales LocaleList
     */
    @Override
    public final void setTextLocales(final LocaleList locales) {}
}
