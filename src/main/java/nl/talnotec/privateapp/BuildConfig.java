package nl.talnotec.privateapp;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.talnotec.geminipro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "geminiPrivateVersion";
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "2.1.3";
  public static final String FLAVOR_client = "gemini";
  public static final String FLAVOR_version = "privateVersion";
}
