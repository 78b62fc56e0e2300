/*
 * Makes WeChat and DingTalk look installed to the package manager and clears the share classes'
 * static api and instance fields together with Glide. It also polls for the intents and toasts
 * that the share code produces. forgetSingletons is meant to run before the activity under test is
 * built. install gives WeChat the certificate held here and any other package the signature "00".
 */
package com.alranix.trunk.wxapi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.alranix.trunk.ddshare.DDShareManager;
import com.alranix.trunk.ddshare.DDShareSender;
import com.bumptech.glide.Glide;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The WeChat and DingTalk apps as the share tests see them: installed packages and the intents sent to them. */
public class ShareApps {
    /**
     * These are the package names that install adds and nextIntentTo matches.
     */
    public static final String WECHAT = "com.tencent.mm";
    public static final String DINGTALK = "com.alibaba.android.rimet";
    /** WeChat's signing certificate, which the SDK checks before it talks to the app. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /** The share classes keep their first context; each test starts from a fresh application. */
    public static void forgetSingletons() throws Exception {
        // WXApiHolder and DDShareManager each keep their SDK object in a static field named api.
        for (Class<?> type : new Class<?>[]{WXApiHolder.class, DDShareManager.class}) {
            clear(type, "api");
        }
        // The other three classes keep themselves in a static field named instance.
        for (Class<?> type : new Class<?>[]{WXLogin.class, WXShare.class, DDShareSender.class}) {
            clear(type, "instance");
        }
        // Glide is torn down as well, so its singleton does not keep the previous application.
        Glide.tearDown();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        // setAccessible allows a private field to be written, and set(null, null) targets the
        // static field.
        field.setAccessible(true);
        field.set(null, null);
    }

    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The hex string becomes the package signature: WeChat gets the certificate above, and any
        // other package gets "00".
        info.signatures = new Signature[]{new Signature(WECHAT.equals(packageName) ? WECHAT_CERT : "00")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The next activity intent sent to the package, waiting up to five seconds for background work. */
    public static Intent nextIntentTo(String packageName) throws InterruptedException {
        // 100 rounds with a 50 ms sleep give the five-second limit, after which null is returned.
        for (int i = 0; i < 100; i++) {
            // Idling first runs main-thread work posted by background threads, before the queue is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Either an explicit package or a component's package counts as a match.
            // getNextStartedActivity removes each intent it returns, so intents for other packages
            // are used up while waiting.
            if (intent != null && (packageName.equals(intent.getPackage())
                    || intent.getComponent() != null && packageName.equals(intent.getComponent().getPackageName()))) {
                return intent;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** The latest toast's text, waiting up to five seconds for background work to show one. */
    public static String awaitToast() throws InterruptedException {
        // The loop stops early once any toast exists, not only one from the share code.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
