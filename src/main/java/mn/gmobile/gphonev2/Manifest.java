package mn.gmobile.gphonev2;

/**
 * Exposes the app's custom permission names as string constants.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission to receive remote notifications from Google Play Services
         */
        public static final String C2D_MESSAGE = "mn.gmobile.gphonev2.permission.C2D_MESSAGE";
    }
}
