package tw.com.fenvario.hereiam;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
