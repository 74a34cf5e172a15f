package startup;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * Starts the app-wide SDKs that need the application context.
 */
public class AppInitializer {
    /**
     * Created eagerly, once per process.
     */
    private static final AppInitializer instance = new AppInitializer();

    public static AppInitializer getInstance() {
        return instance;
    }

    public void initialize(Application application) {
        // Given the Application, so Firebase holds the application context.
        FirebaseApp.initializeApp(application);
    }
}
