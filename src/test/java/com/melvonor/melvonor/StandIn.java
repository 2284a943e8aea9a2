package com.melvonor.melvonor;

import android.app.Activity;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.melvonor.appschov2.essec.R;
import com.melvonor.melvonor.login.LoginActivity;
import com.melvonor.melvonor.login.utils.SessionPrefs;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubs.api.ApiStub;

/**
 * Test rule: the API stand-in on a free port of 127.0.0.1, serving a copy of stubs/api/data that
 * a test may change, with the app's setting pointed at it; and the waits the app's asynchronous
 * calls need.
 */
public class StandIn extends ExternalResource {

    public static final String HOST_SETTING = "melvonor.api.host";

    static {
        // The host is a device: Retrofit then hands its callbacks to the main thread, as on Android.
        System.setProperty("java.vm.name", "Dalvik");
    }

    private final TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    public Path data;
    public Path run;

    @Override
    protected void before() throws Throwable {
        folder.create();
        data = folder.getRoot().toPath().resolve("data");
        run = folder.getRoot().toPath().resolve("run");
        Path source = Paths.get("stubs/api/data");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(source.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        server = ApiStub.start(0, data, run);
        System.setProperty(HOST_SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @Override
    protected void after() {
        server.stop(0);
        System.clearProperty(HOST_SETTING);
        folder.delete();
    }

    /** Replaces a data file of the stand-in (path relative to its data folder). */
    public void write(String path, String content) throws IOException {
        Files.createDirectories(data.resolve(path).getParent());
        Files.write(data.resolve(path), content.getBytes("UTF-8"));
    }

    /** What the stand-in recorded of posted receipts and subscriptions. */
    public String posted() throws IOException {
        Path log = run.resolve("posted.log");
        return Files.exists(log) ? new String(Files.readAllBytes(log), "UTF-8") : "";
    }

    /** Runs the main looper until the condition holds (the app's network calls are real). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** Logs in through the app's login screen (terms already accepted); returns the next activity's intent. */
    public static Intent login(String login, String password) {
        Context context = RuntimeEnvironment.getApplication();
        SessionPrefs.saveVersionCode(context, Integer.parseInt(context.getString(R.string.cgu_version)));
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_field)).setText(login);
        ((EditText) activity.findViewById(R.id.password_field)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The system's parameters of a job (its constructor is hidden): every argument at its default. */
    public static JobParameters jobParameters() {
        try {
            Constructor<?> constructor = JobParameters.class.getDeclaredConstructors()[0];
            for (Constructor<?> each : JobParameters.class.getDeclaredConstructors()) {
                constructor = each.getParameterCount() > constructor.getParameterCount() ? each : constructor;
            }
            Object[] args = new Object[constructor.getParameterCount()];
            for (int i = 0; i < args.length; i++) {
                Class<?> type = constructor.getParameterTypes()[i];
                args[i] = type == int.class ? 0 : type == boolean.class ? false : type == long.class ? 0L : null;
            }
            constructor.setAccessible(true);
            return (JobParameters) constructor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The shown texts of the section page at this position of the activity's pager, in order. */
    public static List<String> page(AppCompatActivity activity, int position) {
        List<String> texts = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getView() != null && fragment.getArguments() != null
                    && fragment.getArguments().getInt("section_number", -1) == position) {
                texts(fragment.getView(), texts);
            }
        }
        return texts;
    }

    /** Adds the shown texts of a view tree, in order. */
    public static void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first view of this type in a view tree, or null. */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
