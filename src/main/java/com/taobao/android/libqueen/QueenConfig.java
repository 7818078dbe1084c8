/*
 * Holds public configuration fields under @Keep. By default stats are on, debug logging is off and
 * every string is null.
 */
package com.taobao.android.libqueen;

import android.support.annotation.Keep;

@Keep
public class QueenConfig {
    public int countryCode = 0;
    public String cachePath = null;
    public boolean withContext = false;
    public boolean toScreen = false;
    public String resDir = null;
    public boolean enableStats = true;
    public boolean enableDebugLog = false;
    public String extraInfo = null;
}
