/*
 * Exercises the profile screen reached from the mine tab. It covers nickname edit, avatar pick,
 * crop and upload, a failed crop, binding and rebinding a mobile, switching account, and real-name
 * authentication. openProfile stores the main activity in the main field before returning the
 * profile, and two tests later read main through it. dialog finds a dialog by fragment tag and
 * asserts that it is showing. writeImage writes image files, and readAll reads the uploaded avatar
 * back so its bytes can be compared with the crop output.
 */
package com.briredor.ui.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.briredor.AppTest;
import com.briredor.R;
import com.briredor.app.PushManager;
import com.briredor.app.UserManager;
import com.briredor.ui.main.MainActivity;
import com.briredor.ui.user.login.LoginActivity;
import com.briredor.widget.InfoButton;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;

import cn.jpush.android.api.PushDelivery;

public class ProfileTest extends AppTest {

    @Test
    public void nicknameChangeIsSavedAndShown() throws Exception {
        login("tester", "123456");
        Activity profile = openProfile();

        click(profile.findViewById(R.id.nickname));
        Dialog dialog = dialog(profile, "change_nickname_dialog");
        ((EditText) dialog.findViewById(R.id.nickname)).setText("  新昵称 ");
        click(dialog.findViewById(R.id.ok));
        // The save is asynchronous, so the test waits until the button shows the new value.
        waitUntil(() -> "新昵称".equals(((InfoButton) profile.findViewById(R.id.nickname)).getInfo()));

        assertEquals("新昵称", server.store().user("tester").get("nick_name").getAsString());
        assertEquals("新昵称", UserManager.getCurrentUser().getNickName());
        assertEquals("昵称修改成功", toast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void avatarPickedCroppedAndUploaded() throws Exception {
        login("tester", "123456");
        Activity profile = openProfile();

        click(profile.findViewById(R.id.avatar_button));
        // The first activity started for a result is the image picker. Its intent is answered
        // below with a result pointing at a file written into the cache dir.
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        File picked = new File(profile.getCacheDir(), "picked.png");
        // A 640×480 PNG is used, so the crop below starts from a source that is not square.
        writeImage(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG, Uri.fromFile(picked));
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // the cropper (UCropActivity) crops the picked image to a square of at most 320 px into the output Uri
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // The cropper's intent names both files: in is the picked image handed over, and out is
        // where the cropped result must be written.
        Uri in = crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI), out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Bitmap source;
        try (InputStream s = new FileInputStream(in.getPath())) {
            source = BitmapFactory.decodeStream(s);
        }
        // Acts as the cropper would. It cuts the centred 480×480 square, starting at x = (640 -
        // 480) / 2 = 80, scales it to 320×320, and writes it as JPEG to the output Uri.
        writeImage(Bitmap.createScaledBitmap(Bitmap.createBitmap(source, 80, 0, 480, 480), 320, 320, true), Bitmap.CompressFormat.JPEG, out);
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        // The upload is taken as done once the user's avatar URL points under /upload/.
        waitUntil(() -> UserManager.getCurrentUser().getAvatarUrl().contains("/upload/"));

        String url = UserManager.getCurrentUser().getAvatarUrl();
        assertEquals(url, server.store().user("tester").get("headpic").getAsString());
        try (InputStream uploaded = new URL(url).openStream()) {
            // The server must hold exactly the bytes of the cropped file, with no further
            // re-encoding.
            assertArrayEquals(Files.readAllBytes(new File(out.getPath()).toPath()), readAll(uploaded));
        }
    }

    @Test
    public void aFailedCropIsToldAndNothingIsUploaded() throws Exception {
        login("tester", "123456");
        Activity profile = openProfile();
        // The avatar URL is kept so the test can show that a failed crop leaves it unchanged.
        String avatar = UserManager.getCurrentUser().getAvatarUrl();

        click(profile.findViewById(R.id.avatar_button));
        File picked = new File(profile.getCacheDir(), "picked.png");
        writeImage(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG, Uri.fromFile(picked));
        // The first result answers the picker with the picked file.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        // The second result answers the cropper with UCrop.RESULT_ERROR and a Throwable in
        // EXTRA_ERROR.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, UCrop.RESULT_ERROR,
                new Intent().putExtra(UCrop.EXTRA_ERROR, new IllegalStateException("cannot decode")));
        idle();

        assertEquals("图片裁剪失败", toast());
        assertEquals(avatar, UserManager.getCurrentUser().getAvatarUrl());
    }

    @Test
    public void aMobileIsBoundWithItsCode() throws Exception {
        // player3 has no bound mobile, which is why the button reads 去绑定.
        login("player3", "654321");
        Activity profile = openProfile();
        InfoButton bind = profile.findViewById(R.id.bind_mobile);
        assertEquals("去绑定", bind.getInfo());

        click(bind);
        Dialog dialog = dialog(profile, "bind_mobile_dialog");
        ((EditText) dialog.findViewById(R.id.mobile)).setText("13900000003");
        click(dialog.findViewById(R.id.get_identifying_code));
        waitUntil(() -> server.store().smsCode("13900000003") != null && "验证码已发送".equals(toast()));
        ((EditText) dialog.findViewById(R.id.identifying_code)).setText(server.store().smsCode("13900000003"));
        click(dialog.findViewById(R.id.bind));
        // Binding is confirmed once the button text switches to 已绑定.
        waitUntil(() -> "已绑定".equals(bind.getInfo()));

        assertEquals("13900000003", server.store().user("player3").get("user_mobile").getAsString());
        assertEquals("13900000003", UserManager.getCurrentUser().getMobile());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theBoundMobileIsChangedInTwoSteps() throws Exception {
        login("tester", "123456");
        Activity profile = openProfile();
        InfoButton bind = profile.findViewById(R.id.bind_mobile);
        assertEquals("已绑定", bind.getInfo());

        click(bind);
        // Both steps use a dialog under the same tag; the second lookup finds the new dialog while
        // the first one is dismissed.
        Dialog first = dialog(profile, "change_bind_mobile_dialog");
        ((EditText) first.findViewById(R.id.mobile)).setText("13800000001");
        click(first.findViewById(R.id.get_identifying_code));
        waitUntil(() -> server.store().smsCode("13800000001") != null && "验证码已发送".equals(toast()));
        ((EditText) first.findViewById(R.id.identifying_code)).setText(server.store().smsCode("13800000001"));
        click(first.findViewById(R.id.next));

        Dialog second = dialog(profile, "change_bind_mobile_dialog");
        assertFalse(first.isShowing());
        ((EditText) second.findViewById(R.id.mobile)).setText("13900000001");
        // Clears the first step's 验证码已发送 toast, so the wait below cannot be satisfied by the old
        // one.
        ShadowToast.reset();
        click(second.findViewById(R.id.get_identifying_code));
        waitUntil(() -> server.store().smsCode("13900000001") != null && "验证码已发送".equals(toast()));
        ((EditText) second.findViewById(R.id.identifying_code)).setText(server.store().smsCode("13900000001"));
        click(second.findViewById(R.id.next));
        // The second step finishes the change, and the test waits for the current user's mobile to
        // update.
        waitUntil(() -> "13900000001".equals(UserManager.getCurrentUser().getMobile()));

        assertEquals("13900000001", server.store().user("tester").get("user_mobile").getAsString());
        assertEquals("更换绑定手机成功", toast());
        assertFalse(second.isShowing());
        // main was set by openProfile. The mine tab shows the new number without being reopened.
        assertEquals("手机：13900000001", text(main, R.id.mobile));
    }

    @Test
    public void switchingAccountLogsOutAndShowsLogin() throws Exception {
        login("tester", "123456");
        // Delivers one push message so the test can see that switching account empties the stored
        // list.
        PushDelivery.deliverMessage(RuntimeEnvironment.getApplication(), "系统消息", "欢迎", null);
        Activity profile = openProfile();
        assertEquals(1, PushManager.getMessages().size());

        click(profile.findViewById(R.id.switch_account));
        // Switching account asks first; only the confirm button in the prompt dialog logs out.
        click(dialog(profile, "switch_account_prompt_dialog").findViewById(R.id.ok));

        assertFalse(UserManager.isLoggedIn());
        assertTrue(PushManager.getMessages().isEmpty());
        assertTrue(profile.isFinishing());
        assertEquals("请登录", text(main, R.id.username));
        assertTrue(startNext(profile) instanceof LoginActivity);
    }

    @Test
    public void realNameAuthMarksTheUserAuthenticated() throws Exception {
        login("tester", "123456");
        Activity profile = openProfile();
        InfoButton auth = profile.findViewById(R.id.real_name_auth);
        assertEquals("去认证", auth.getInfo());

        click(auth);
        Activity form = startNext(profile);
        Forms.type(form, R.id.real_name, "张三");
        Forms.type(form, R.id.id_number, "11010119900101123X");
        click(form.findViewById(R.id.submit_auth));
        // The form finishing marks the submit as handled; the profile button and stored fields are
        // checked afterwards.
        waitUntil(form::isFinishing);

        assertEquals("已认证", auth.getInfo());
        assertEquals(1, UserManager.getCurrentUser().getRealNameAuthState());
        assertEquals("张三", server.store().user("tester").get("real_name").getAsString());
        assertEquals("11010119900101123X", server.store().user("tester").get("identitycard").getAsString());
    }

    /**
     * Set by openProfile and null until it runs; read by tests that check the main screen after
     * leaving the profile.
     */
    private MainActivity main;

    /** The mine tab of the main screen, then its user card: the profile screen. */
    private Activity openProfile() throws Exception {
        // The fifth tab is selected and idled before the user card is clicked, so the mine
        // fragment's view exists.
        main = start(MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.bottom_tab_layout);
        tabs.getTabAt(4).select();
        idle();
        click(main.findViewById(R.id.user_info));
        return startNext(main);
    }

    private static void writeImage(Bitmap image, Bitmap.CompressFormat format, Uri to) throws Exception {
        try (OutputStream o = new FileOutputStream(to.getPath())) {
            // PNG is lossless and ignores the quality value, so 50 only affects the JPEG crop
            // output.
            image.compress(format, 50, o);
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies until read reports the end of the stream with -1.
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    private static Dialog dialog(Activity activity, String tag) {
        DialogFragment f = (DialogFragment) ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        // Fails with the tag in its message when the fragment is missing, has no dialog, or is not
        // showing.
        assertTrue(tag + " is showing", f != null && f.getDialog() != null && f.getDialog().isShowing());
        return f.getDialog();
    }
}
