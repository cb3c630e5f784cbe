/*
 * Keeps process-wide debug switches and applies changes to them sent from a separate debug app.
 * init builds the single instance, which proceeds in four steps. It sets every field to its
 * setting's default and maps each setting path to a binding whose applyValue writes a field or
 * runs a one-off action. When the debug app is signed with this app's key, it reads stored values
 * from that app's content provider and feeds each row through its binding. It then marks itself
 * initialized and registers a receiver, so later broadcasts with a name and value go through the
 * same bindings.
 */
package ru.pelraro.debug;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import life.o.MainActivity_;
import life.o.R;
import life.o.TelepushFetchService_;

import ru.pelraro.jproto.wim.Credentials;
import ru.pelraro.ui.thread.ReleaseUtils;
import ru.pelraro.util.ErrorReporter;
import ru.pelraro.util.FeatureToggles;
import ru.pelraro.woof.controller.masks.MaskControllerSingleton;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.settings.AppFeature;
import ru.pelraro.woof.settings.Settings;
import ru.pelraro.woof.util.Logger;
import ru.pelraro.woof.util.ViewUtils;

public class AppSettings {

    final static String TAG = AppSettings.class.getSimpleName();

    /**
     * Holds only the application context taken in the constructor, never the context passed to
     * init.
     */
    @SuppressLint("StaticFieldLeak") private static AppSettings instance;

    final Context appContext;
    /**
     * Keyed by Setting.getPath(); the same map serves both the provider rows at startup and later
     * broadcasts, so a path registered twice keeps only the last binding.
     */
    private final Map<String, DebugParamBinding> paramsByName = new HashMap<>();

    private final String debugAppPackage;

    /**
     * Stays false while provider values are applied in the constructor, which lets the
     * blockTelepush binding tell startup values from live changes.
     */
    private boolean initialized;

    private AppSettings(Context appContext) {
        this.appContext = appContext.getApplicationContext();
        // The resource is used as a format string with this app's package name as its argument.
        debugAppPackage = appContext.getString(R.string.debug_app_package, appContext.getPackageName());

        // Defaults must be in place before provider values overwrite them. This works because
        // field initializers (enabledFeatures, fetchLatch) run before the constructor body even
        // though they are declared lower down.
        loadSettings();

        registerParams();
        // The provider is queried only when both packages share a signing key; otherwise the
        // defaults stay in effect.
        final boolean isSystemApp = this.appContext.getPackageManager().checkSignatures(this.appContext
                .getPackageName(), debugAppPackage) == PackageManager.SIGNATURE_MATCH;
        if (isSystemApp) {
            final Uri settingsUri = Uri.parse("content://" + debugAppPackage + ".SettingsProvider");
            ContentResolver contentResolver = this.appContext.getContentResolver();
            Cursor settings = null;
            try {
                settings = contentResolver.query(settingsUri, null, null, null, null);
                if (settings != null) {
                    applySettings(settings);
                }
            } catch (SecurityException e) {
                ErrorReporter.report(e);
            } finally {
                // The cursor is closed on every path, including after a SecurityException.
                if (settings != null) {settings.close();}
            }
        }

        // Set before registering the receiver, so every broadcast value counts as a live change.
        initialized = true;

        final IntentFilter intentFilter = new IntentFilter();
        String packageName = this.appContext.getPackageName();

        intentFilter.addAction(Settings.actionFor(packageName));
        String permission = Settings.permissionFor(packageName);
        // Passing a permission means only senders holding it can deliver this action to the
        // receiver.
        this.appContext.registerReceiver(new DebugReceiver(), intentFilter, permission, null);
    }

    public void loadSettings() {
        // Resets every field to its setting's default. The feature set is only cleared here;
        // default-on features are added back by registerParams.
        enabled = Boolean.valueOf(Settings.LOGS.defaultValue);
        enabledFeatures.clear();

        mailSyncEnabled = Settings.showDebugSettings.getDefaultBoolean();
        pushEnabled = Settings.syncSystemContacts.getDefaultBoolean();
        notificationsEnabled = Settings.showQuickResponsePopup.getDefaultBoolean();
        analyticsEnabled = Settings.allowLiveChats.getDefaultBoolean();
        crashReportingEnabled = Settings.forceLiveChats.getDefaultBoolean();
        textValue = "";
        verboseLogging = Settings.useTestBackgroundListUrl.getDefaultBoolean();
        telepushDisabled = Settings.blockTelepush.getDefaultBoolean();
        maskSupportEnabled = Settings.chatCommands.getDefaultBoolean();
        masksEnabled = Settings.useTestMasks.getDefaultBoolean();
        debugOverlayEnabled = Settings.enableAppsee.getDefaultBoolean();
        networkStubEnabled = Settings.showUins.getDefaultBoolean();
        strictModeEnabled = Settings.saveVideoSource.getDefaultBoolean();
    }

    /**
     * Each call builds a new instance and replaces any earlier one, re-reading the provider and
     * registering another receiver.
     */
    public static void init(Context appContext) {
        instance = new AppSettings(appContext);
    }

    public static AppSettings getInstance() {
        if (instance == null) {throw new IllegalStateException("The instance is not initialized yet");}
        return instance;
    }

    private void registerParams() {
        // The LOGS binding sets the master switch that isFeatureEnabled checks first.
        addParam(new DebugParamBinding<Boolean>(Settings.LOGS) {
            @Override
            public void applyValue(Boolean newValue) {
                enabled = newValue;
            }
        });
        Collection<Settings.Setting> settings = Settings.LOGS.childrenByKey.values();
        for (Settings.Setting setting : settings) {
            // Each child of LOGS must have an id equal to an AppFeature constant name, or
            // Enum.valueOf throws IllegalArgumentException and construction fails.
            final AppFeature feature = AppFeature.valueOf(setting.id);
            if ((Boolean) setting.getDefaultValue()) {
                enabledFeatures.add(feature);
            }
            // A raw binding: the value is cast to Boolean inside applyValue, so a non-Boolean
            // value throws ClassCastException there.
            addParam(new DebugParamBinding(setting) {
                @Override
                protected void applyValue(Object newValue) {
                    final Boolean value = (Boolean) newValue;
                    if (value) {
                        enabledFeatures.add(feature);
                    } else {
                        enabledFeatures.remove(feature);
                    }
                }
            });
        }
        addParam(new DebugParamBinding<Boolean>(Settings.showDebugSettings) {
            @Override
            protected void applyValue(Boolean newValue) {
                mailSyncEnabled = newValue;
            }
        });
        addParam(new DebugParamBinding<Boolean>(Settings.syncSystemContacts) {
            @Override
            protected void applyValue(Boolean newValue) {
                pushEnabled = newValue;
            }
        });
        // Whatever value arrives, the stored profile's credentials are replaced with a fixed login
        // and password; with no profile, only an error is logged.
        addParam(new DebugParamBinding<Boolean>(Settings.breakAuthToken) {
            @Override
            protected void applyValue(Boolean newValue) {
                ProfileStore profileStore = SingletonProfileStore.getInstance(appContext);
                Profile profile = profileStore.getProfile();
                if (profile == null) {
                    Log.e(TAG, "Failed to update missing profile");
                } else {
                    Credentials.Builder credentialsBuilder = Credentials.newBuilder();
                    credentialsBuilder.login = "foo";
                    credentialsBuilder.password = "bar";
                    Credentials credentials = credentialsBuilder.build();
                    Profile.ProfileBuilder profileBuilder = profile.toBuilder();
                    profileBuilder.credentials = credentials;
                    profileStore.saveProfile(profileBuilder.build());
                }
            }
        });
        // Like copyToken below, this acts on every broadcast for the setting and ignores the value
        // itself.
        addParam(new DebugParamBinding<Boolean>(Settings.copySessionKey) {
            @Override
            protected void applyValue(Boolean newValue) {
                extractProfile(DebugCopyAction.SESSION_KEY);
            }
        });
        addParam(new DebugParamBinding<Boolean>(Settings.copyToken) {
            @Override
            protected void applyValue(Boolean newValue) {
                extractProfile(DebugCopyAction.TOKEN);
            }
        });
        addParam(new DebugParamBinding<Boolean>(Settings.showQuickResponsePopup) {
            @Override
            protected void applyValue(Boolean newValue) {
                notificationsEnabled = newValue;
            }
        });
        addParam(new DebugParamBinding<Boolean>(Settings.allowLiveChats) {
            @Override
            protected void applyValue(Boolean newValue) {
                analyticsEnabled = newValue;
            }
        });
        addParam(new DebugParamBinding<Boolean>(Settings.forceLiveChats) {
            @Override
            protected void applyValue(Boolean newValue) {
                crashReportingEnabled = newValue;
            }
        });
        addParam(new DebugParamBinding<Boolean>(Settings.allowLiveChatCreation) {
            @Override
            protected void applyValue(Boolean newValue) {
                // Nothing to apply.
            }
        });
        addParam(new DebugParamBinding<String>(Settings.liveChatsCountry) {
            @Override
            protected void applyValue(String newValue) {
                textValue = newValue;
            }
        });
        addParam(new DebugParamBinding<Boolean>(Settings.useTestBackgroundListUrl) {
            @Override
            protected void applyValue(Boolean newValue) {
                verboseLogging = newValue;
            }
        });
        addParam(new DebugParamBinding<Boolean>(Settings.resetLibverify) {
            @Override
            protected void applyValue(Boolean newValue) {
                ru.pelraro.libverify.api.c.a(appContext, "", "", null, null).reset();
            }
        });
        addParam(new DebugParamBinding<Boolean>(Settings.allowDumpBuildFootprint) {
            @Override
            protected void applyValue(Boolean newValue) {
                // Only shows a toast; no setting state changes.
                Toast.makeText(appContext, "Not supported", Toast.LENGTH_SHORT).show();
            }
        });
        addParam(new DebugParamBinding<Boolean>(Settings.blockFetchRequests) {
            @Override
            protected void applyValue(Boolean newValue) {
                if (newValue) {
                    ReleaseUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.logWim("Block fetch requests");
                        }
                    });
                    // A fresh latch with count one replaces the old one; the field is volatile so
                    // other threads see the new latch.
                    fetchLatch = new CountDownLatch(1);
                } else {
                    ReleaseUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.logWim("Unblock fetch requests");
                        }
                    });
                    // Counting down a latch already at zero does nothing, so unblocking without an
                    // earlier block leaves the latch as it was.
                    fetchLatch.countDown();
                }
            }
        });
        addParam(new DebugParamBinding<Boolean>(Settings.blockTelepush) {
            @Override
            protected void applyValue(Boolean newValue) {
                if (newValue) {
                    telepushDisabled = true;
                    // Blocking sends the CLEAR_CREDENTIALS action to the telepush fetch service.
                    TelepushFetchService_.builder(appContext)
                            .action("CLEAR_CREDENTIALS").start();
                } else {
                    telepushDisabled = false;
                    // Values read from the provider at startup need no restart, since the process
                    // has just started.
                    if (!initialized) {
                        return;
                    }
                    Toast.makeText(appContext, "Restarting app to enable telepush...", Toast.LENGTH_SHORT).show();
                    // After 700 ms the flag is checked again, so blocking telepush within that
                    // window cancels the restart.
                    ReleaseUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!telepushDisabled) {

                                // Start the app after a delay to re-init telepush.
                                final Intent intent = MainActivity_.builder(appContext).get();
                                // FLAG_CANCEL_CURRENT drops any pending intent already matching
                                // this one before creating the new one.
                                final PendingIntent pendingIntent = PendingIntent
                                        .getActivity(appContext, 0, intent,
                                                PendingIntent.FLAG_CANCEL_CURRENT);

                                final AlarmManager mgr = (AlarmManager) appContext
                                        .getSystemService(Context.ALARM_SERVICE);
                                // The alarm is set to fire 100 ms from now in wall-clock time,
                                // launching the main activity after the process exits on the next
                                // line.
                                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100L, pendingIntent);

                                // Kill the app to re-init telepush.
                                System.exit(0);
                            }
                        }
                    }, 700L);
                }
            }
        });
        addParam(new DebugParamBinding<Boolean>(Settings.dumpOnOom) {
            @Override
            protected void applyValue(Boolean newValue) {
                if (newValue) {
                    // Forwards the value straight to FeatureToggles: true enables, false disables.
                    FeatureToggles.enable();
                } else {
                    FeatureToggles.disable();
                }
            }
        });
        addParam(new DebugParamBinding<Boolean>(Settings.chatCommands) {
            @Override
            protected void applyValue(Boolean newValue) {
                maskSupportEnabled = newValue;
            }
        });
        addParam(new DebugParamBinding<Boolean>(Settings.useTestMasks) {
            @Override
            protected void applyValue(Boolean newValue) {
                masksEnabled = newValue;
                // Besides storing the flag, the mask controller is asked to refresh, so the new
                // value takes effect right away.
                MaskControllerSingleton.getInstanceSafely(appContext).requestUpdate();
            }
        });
        addParam(new DebugParamBinding<Boolean>(Settings.enableAppsee) {
            @Override
            protected void applyValue(Boolean newValue) {
                debugOverlayEnabled = newValue;
            }
        });
        addParam(new DebugParamBinding<Boolean>(Settings.showUins) {
            @Override
            protected void applyValue(Boolean newValue) {
                networkStubEnabled = newValue;
            }
        });
        addParam(new DebugParamBinding<Boolean>(Settings.saveVideoSource) {
            @Override
            protected void applyValue(Boolean newValue) {
                strictModeEnabled = newValue;
            }
        });
    }

    boolean enabled;
    Set<AppFeature> enabledFeatures = new HashSet<>();

    boolean mailSyncEnabled;
    boolean pushEnabled;
    boolean notificationsEnabled;
    boolean analyticsEnabled;
    boolean crashReportingEnabled;
    String textValue;
    boolean verboseLogging;
    /**
     * Starts with count zero, so awaiting it returns at once until the blockFetchRequests binding
     * swaps in a latch of one.
     */
    volatile CountDownLatch fetchLatch = new CountDownLatch(0);
    boolean telepushDisabled;
    boolean maskSupportEnabled;
    public boolean masksEnabled;
    boolean debugOverlayEnabled;
    public boolean networkStubEnabled;
    public boolean strictModeEnabled;

    /**
     * Each constant reads one credential field of a profile and supplies the label used for the
     * clipboard entry and the toasts.
     */
    enum DebugCopyAction {
        SESSION_KEY {
            @Override
            String extractValue(Profile profile) {
                return profile.credentials.getSessionKey();
            }

            @Override
            String getLabel() {
                return "session key";
            }
        }, TOKEN {
            @Override
            String extractValue(Profile profile) {
                return profile.credentials.getToken();
            }

            @Override
            String getLabel() {
                return "token";
            }
        };

        abstract String extractValue(Profile profile);

        abstract String getLabel();
    }

    public boolean isFeatureEnabled(AppFeature feature) {
        // Needs both the LOGS master switch and the feature's own flag. For example, with enabled
        // false, every feature reports false even if it is in the set.
        return enabled && enabledFeatures.contains(feature);
    }

    /**
     * Ends in one of three toasts: profile missing, value empty or null (TextUtils.isEmpty covers
     * both), or copied to the clipboard under the action's label.
     */
    private void extractProfile(DebugCopyAction action) {
        ProfileStore profileStore = SingletonProfileStore.getInstance(appContext);
        Profile profile = profileStore.getProfile();
        if (profile == null) {
            Toast.makeText(appContext, "Profile is missing", Toast.LENGTH_SHORT).show();
        } else {
            String data = action.extractValue(profile);
            if (TextUtils.isEmpty(data)) {
                Toast.makeText(appContext, action.getLabel() + " is missing", Toast.LENGTH_SHORT).show();
            } else {
                ViewUtils.copyToClipboard(appContext, action.getLabel(), data);
                Toast.makeText(appContext, action.getLabel() + " was copied to clipboard", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Binds a debug setting to the code that applies its value.
     */
    abstract class DebugParamBinding<T> {

        final Settings.Setting<T> param;

        protected DebugParamBinding(Settings.Setting<T> param) {
            this.param = param;
        }

        /**
         * The (T) cast is unchecked and does nothing at runtime. A wrong type fails inside the
         * subclass's applyValue (for example, a String sent to a Boolean binding), and that
         * ClassCastException is caught here and the value dropped.
         */
        public final void handleValue(Object value) {
            Log.d(TAG, "Action from debug app: " + param.getPath() + " <- " + value);
            try {
                applyValue((T) value);
            } catch (ClassCastException e) {
                // Values of an unexpected type are ignored.
            }
        }

        protected abstract void applyValue(T newValue);
    }

    private <T> void addParam(DebugParamBinding<T> binding) {
        // Registration order matters only for duplicate paths, where the later binding wins.
        paramsByName.put(binding.param.getPath(), binding);
    }

    private final class DebugReceiver extends BroadcastReceiver {

        /**
         * A broadcast must carry a "name" extra matching a registered path and may carry a "value"
         * extra. Unknown names are only logged.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle dataBundle = intent.getExtras();
            if (dataBundle == null) {
                ErrorReporter.report(new IllegalArgumentException("Missing mandatory extras"));
                return;
            }
            final String paramName = dataBundle.getString("name");
            if (paramName == null) {
                ErrorReporter.report(new IllegalArgumentException("Missing mandatory extra 'name'"));
                return;
            }
            DebugParamBinding binding = paramsByName.get(paramName);
            if (binding != null) {
                final Object value = dataBundle.get("value");
                // For a persistent setting, a missing value is reported, but the binding still
                // receives null.
                if (value == null && binding.param.persistent) {
                    ErrorReporter.report(new IllegalArgumentException("Missing mandatory value for action " + paramName));
                }
                binding.handleValue(value);
            } else {
                Log.e(getClass().getSimpleName(), "Unsupported debug action: " + paramName);
            }
        }
    }

    /**
     * Each row is matched to a binding by name. Its value column is read according to the
     * setting's type, and the result goes through handleValue as a broadcast would.
     */
    private void applySettings(Cursor settingsCursor) {
        int nameIndex = settingsCursor.getColumnIndex("name");
        int valueIndex = settingsCursor.getColumnIndex("value");
        Log.e("Debug", "handleSettings()");
        while (settingsCursor.moveToNext()) {
            final String name = settingsCursor.getString(nameIndex);
            DebugParamBinding binding = paramsByName.get(name);
            if (binding == null) {
                Log.e("Debug", "skip unsupported param: " + name);
                continue;
            }
            Object value = null;
            Settings.SettingType type = binding.param.type;
            switch (type) {
                case CHECK_BOX:
                case CONTROL_GROUP:
                    // Check boxes and control groups are stored as integers. Any non-zero value
                    // becomes true, so 1 gives true and 0 gives false.
                    value = settingsCursor.getInt(valueIndex) != 0;
                    break;
                case TEXT:
                    value = settingsCursor.getString(valueIndex);
                    break;
                default:
                    Log.e("Debug", "Unsupported param type: " + type);
                    // Rows of other types are skipped without calling the binding.
                    continue;
            }
            Log.e("Debug", "handle " + name + " = " + value);
            binding.handleValue(value);
        }
    }
}
