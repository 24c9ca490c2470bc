/*
 * Runs the whole sell form as the seller. It chooses a game and one of its sub-accounts through
 * two chooser screens, then fills in server, price, offer option, title and description.
 * Screenshots are attached through a picker result the test builds itself. Validation is checked
 * along the way (missing price, short title, too few screenshots). Finally the audit dialog is
 * confirmed, and the listing the server store received is checked field by field against what was
 * typed.
 */
package com.briredor.transaction;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.briredor.R;
import com.briredor.ui.transaction.sell.SellAccountActivity;
import com.briredor.ui.transaction.sell.account.choose.GameChooseActivity;
import com.briredor.ui.transaction.trumpet.choose.TrumpetChooseActivity;
import com.briredor.ui.transaction.trumpet.detail.TrumpetDetailActivity;
import com.briredor.widget.InfoInputView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** Selling an account: game and sub-account, the form, three screenshots, upload and publish. */
public class SellTest extends TradeTest {

    @Test
    public void anAccountIsPublishedWithThreeScreenshotsAndAwaitsTheAudit() throws Exception {
        login("seller", "123456");
        SellAccountActivity sell = start(SellAccountActivity.class);

        // the game, then one of its sub-accounts
        click(sell.findViewById(R.id.add_game));
        GameChooseActivity games = (GameChooseActivity) startNext(sell);
        RecyclerView gameList = games.findViewById(R.id.game_list);
        waitFor(() -> column(gameList, R.id.name).equals(Arrays.asList("消消乐园", "仙侠问道")));
        clickRow(gameList, 1);
        TrumpetChooseActivity trumpets = (TrumpetChooseActivity) startNext(games);
        RecyclerView trumpetList = trumpets.findViewById(R.id.trumpet_list);
        waitFor(() -> column(trumpetList, R.id.trumpet).equals(Arrays.asList("太虚真人")));
        clickRow(trumpetList, 0);
        menu(toolbar(trumpets), R.id.ok);
        // Confirming in the sub-account chooser closes both chooser screens and writes the pick
        // back into the sell form.
        assertTrue(trumpets.isFinishing() && games.isFinishing());
        assertTrue(shows(sell, "仙侠问道\n太虚真人"));

        ((InfoInputView) sell.findViewById(R.id.server)).setText("S1 太虚");
        ((InfoInputView) sell.findViewById(R.id.price)).setText("."); // no number yet
        // A lone "." counts as no price: the form shows 0.00 and refuses to submit.
        assertTrue(shows(sell, "0.00元"));
        click(sell.findViewById(R.id.sell));
        assertEquals(sell.getString(R.string.please_input_sell_price), toast());
        ((InfoInputView) sell.findViewById(R.id.price)).setText("100");
        // Entering 100 shows 97.00, which is 3.00 less than the asking price.
        assertTrue(shows(sell, "97.00元"));
        // The option row's second child holds the choices, and its first child is the yes option.
        click(((ViewGroup) ((ViewGroup) sell.findViewById(R.id.allow_bargain)).getChildAt(1)).getChildAt(0)); // yes
        enter(sell, R.id.title, "title_input_dialog", "太虚号"); // under 6
        assertEquals(sell.getString(R.string.word_count_prompt_format, 6), toast());
        ((EditText) dialogView(sell.getSupportFragmentManager(), "title_input_dialog", R.id.content)).setText("太虚真人新号出售，仙侠问道");
        Thread.sleep(600);
        click(dialogView(sell.getSupportFragmentManager(), "title_input_dialog", R.id.save));
        enter(sell, R.id.description, "description_input_dialog", "刚创建三天的新号，已充值30元。");

        // two screenshots are too few
        RecyclerView shots = sell.findViewById(R.id.game_screenshot_list);
        pick(sell, shots, "shot1.png", "shot2.png");
        click(sell.findViewById(R.id.sell));
        assertEquals(sell.getString(R.string.screenshots_must_be_larger_than_two), toast());
        pick(sell, shots, "shot3.png");
        // The adapter counts one cell per screenshot plus the trailing add cell: 3 + 1 = 4.
        assertEquals(4, shots.getAdapter().getItemCount()); // three and the add cell

        Thread.sleep(600);
        click(sell.findViewById(R.id.sell));
        waitFor(() -> sell.getSupportFragmentManager().findFragmentByTag("submit_audit_dialog") != null);
        click(dialogView(sell.getSupportFragmentManager(), "submit_audit_dialog", R.id.understood));
        // After the audit dialog, the sell screen starts the new listing's detail, and that
        // intent's trade_id locates the stored listing.
        Intent detail = shadowOf(sell).getNextStartedActivity();
        assertEquals(TrumpetDetailActivity.class.getName(), detail.getComponent().getClassName());
        JsonObject listing = server.store().listing(detail.getStringExtra("trade_id"));
        // The new listing awaits audit with good_status 0. The price is stored with two decimals,
        // so 100 becomes 100.00.
        assertEquals(0, listing.get("good_status").getAsInt());
        assertEquals("u9005", listing.get("uuid").getAsString());
        assertEquals("S1 太虚", listing.get("service_name").getAsString());
        assertEquals("100.00", listing.get("one_price").getAsString());
        assertEquals(1, listing.get("is_bargain").getAsInt());
        assertEquals("太虚真人新号出售，仙侠问道", listing.get("title").getAsString());
        assertEquals("刚创建三天的新号，已充值30元。", listing.get("describes").getAsString());
        assertEquals(3, listing.getAsJsonArray("game_pics").size());
        for (JsonElement pic : listing.getAsJsonArray("game_pics")) {
            // Each picture must be a URL under the server's upload/ path, not the local content
            // URI that was picked.
            assertTrue(pic.getAsString().startsWith(server.baseUrl() + "upload/"));
        }
        assertTrue(sell.isFinishing());
    }

    /** Opens the input dialog of the field, types the text and saves. */
    private static void enter(SellAccountActivity sell, int field, String tag, String text) throws Exception {
        Thread.sleep(600);
        click(sell.findViewById(field));
        ((EditText) dialogView(sell.getSupportFragmentManager(), tag, R.id.content)).setText(text);
        click(dialogView(sell.getSupportFragmentManager(), tag, R.id.save));
    }

    /** Taps the add cell and answers the picker with images made in the app's storage. */
    private static void pick(SellAccountActivity sell, RecyclerView shots, String... names) throws Exception {
        Thread.sleep(600);
        // The add cell is last, at item count minus one.
        clickRow(shots, shots.getAdapter().getItemCount() - 1);
        ShadowActivity.IntentForResult request = shadowOf(sell).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        ClipData clip = null;
        for (String name : names) {
            File file = new File(sell.getFilesDir(), name);
            // Writes a real 64x48 PNG to the app's files directory, so the form can read an image
            // through the FileProvider URI.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
            Uri uri = FileProvider.getUriForFile(sell, "com.briredor.fileprovider", file);
            // The first URI creates the ClipData and later ones are added as further items, so one
            // result carries every picked file.
            if (clip == null) clip = ClipData.newRawUri(name, uri);
            else clip.addItem(new ClipData.Item(uri));
        }
        Intent result = new Intent();
        result.setClipData(clip);
        // Delivers the result as RESULT_OK to the request the tap started; idle then lets the form
        // handle it.
        shadowOf(sell).receiveResult(request.intent, Activity.RESULT_OK, result);
        idle();
    }
}
