/*
 * Drives the posts screen through the real app: posts are written to the test store under
 * kitt/posts_s3, PostPage is opened from the main screen, and rows and dialogs are clicked. The
 * checks cover the list order, blocked users shown as ----, loading older posts, refreshing, the
 * my-posts filter, media rows, and new text, video and image posts. They also cover each post
 * menu. keys() reduces the list to a short string such as 76x543 so one assert checks both order
 * and masking. newPost() and texts() clear the store after each post, so every check sees only its
 * own post.
 */
package com.ralretec.kittvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/** PostPage, PostViewer and the picked-image preview (InternalProcess.resizeBitMapImage1). */
public class PostPageTest extends AppTest {
    /**
     * Used both as the user of a stored post and as path segments under kitt/blockers, where ME
     * blocking HIM is what masks HIM's posts.
     */
    static final String ME = "me@x_com", HIM = "him@x_com";

    /**
     * Reaches PostPage the way a user does: the app starts, then the main screen's posts button is
     * tapped.
     */
    private PostPage open() {
        start();
        return open(app, R.id.go_posts, PostPage.class);
    }

    /**
     * The date is the current time, so later calls are newer; the same user fills both title and
     * user.
     */
    private static void post(String key, String user, String img, String text) {
        put("kitt/posts_s3/" + key, map("date", System.currentTimeMillis(), "dr_img", img, "title", user, "user", user, "post_text", text));
    }

    /**
     * findViewHolderForAdapterPosition only finds rows that have been laid out, so the list is
     * scrolled and then forced through an exact 480x400 measure and layout before the lookup;
     * without this it returns null.
     */
    private static View row(PostPage p, int i) {
        RecyclerView rv = p.findViewById(R.id.others_drawing_list);
        rv.scrollToPosition(i);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 400);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String keys(PostPage p) {
        StringBuilder b = new StringBuilder();
        // One character per listed post: the first character of entry 4 (the key digit here), plus
        // x when entry 1 is the ---- mask. Posts 7k down to 3k, with 6k by a blocked user, give
        // 76x543.
        for (String[] d : p.dr_list) b.append(d[4].charAt(0)).append(d[1].equals("----") ? "x" : "");
        return b.toString();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks one item of the latest list dialog and runs pending main-thread work, so its effect
     * is visible on return.
     */
    private static void pick(int item) {
        dialog().getListView().performItemClick(null, item, 0);
        idle();
    }

    @Test
    public void listsNewestFirstMasksBlockedLoadsMoreRefreshesAndOpensMedia() throws Exception {
        signIn(ME);
        put("kitt/blockers/" + ME + "/" + HIM, "blocked");
        // Seven posts, 1k the oldest and 7k the newest; only 6k is by HIM, whom ME has blocked.
        for (int i = 1; i <= 7; i++) post(i + "k", i == 6 ? HIM : ME, "no", "t" + i);
        put("kitt/posts_s3/5k/dr_img", "file:///tmp/a.png");
        put("kitt/posts_s3/4k/dr_img", "vid");
        put("kitt/posts_s3/4k/post_text", "abc");
        PostPage p = open();
        // The first load lists only the five newest, newest first, with HIM's 6k masked.
        assertEquals("76x543", keys(p));
        assertEquals("----", ((TextView) row(p, 1).findViewById(R.id.tog_by)).getText().toString());
        RecyclerView rv = p.findViewById(R.id.others_drawing_list);
        // Scrolling far past the end loads the older posts, 2k and 1k.
        rv.scrollBy(0, 100000);
        idle();
        assertEquals("76x54321", keys(p));

        // Row 2 is 5k, whose dr_img is a file URL; tapping it opens PostViewer with that URL, and
        // PostViewer loads it in its WebView.
        row(p, 2).findViewById(R.id.tog_drawing).performClick();
        Intent v = shadowOf(p).getNextStartedActivity();
        assertEquals("file:///tmp/a.png", v.getStringExtra("ipath"));
        PostViewer pv = Robolectric.buildActivity(PostViewer.class, v).setup().get();
        assertEquals("file:///tmp/a.png", shadowOf((android.webkit.WebView) pv.findViewById(R.id.post_view)).getLastLoadedUrl());
        // Row 3 is 4k, marked vid; its post_text is the video id, so the intent opens the YouTube
        // watch URL for abc.
        row(p, 3).findViewById(R.id.tog_drawing).performClick();
        assertEquals("https://www.youtube.com/watch?v=abc", shadowOf(p).getNextStartedActivity().getDataString());
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(3);
        ((RecyclerView.Adapter) rv.getAdapter()).onBindViewHolder(h, 0); // the video row recycled for a text post
        // The holder last showed the video row, yet after it is bound to 7k, a text post, the text
        // view must be visible again.
        assertEquals(View.VISIBLE, h.itemView.findViewById(R.id.tog_text).getVisibility());

        post("8k", HIM, "no", "t8");
        refresh(p);
        // A refresh reloads only the five newest, now led by HIM's masked 8k.
        assertEquals("8x76x54", keys(p));
        ((CheckBox) p.findViewById(R.id.mpost)).setChecked(true);
        // With mpost checked, one refresh lists all six of ME's posts, and scrolling adds nothing
        // more.
        refresh(p);
        assertEquals("754321", keys(p));
        rv.scrollBy(0, 100000);
        idle();
        assertEquals("754321", keys(p));
        ((CheckBox) p.findViewById(R.id.mpost)).setChecked(false);
        refresh(p);
        // Lays the refreshed list out again, so the scroll below has rows to move through and
        // reaches the end.
        row(p, 0);
        rv.scrollBy(0, 100000);
        idle();
        assertEquals("8x76x54321", keys(p));
    }

    @Test
    public void makesTextVideoAndImagePostsAndRefusesBadOnes() throws Exception {
        PostPage p = open();
        p.findViewById(R.id.make_post).performClick();
        // Posting needs a signed-in user; without one only the toast appears.
        assertEquals(p.getString(R.string.have_to_sign), ShadowToast.getTextOfLatestToast());
        signIn(ME);
        GlobalDetails.user_name = "Me";
        // Each result maps post_text to dr_img: empty text stores nothing, and plain text is
        // stored with dr_img no.
        assertEquals("{}", newPost(p, false, "", R.string.write_something));
        assertEquals("{hi all=no}", newPost(p, false, "hi all", R.string.successfully_posted));
        // An http youtu.be link is refused. An https youtu.be or watch?v= link is stored as its
        // bare id, with dr_img vid.
        assertEquals("{}", newPost(p, true, "http://youtu.be/abc", R.string.invalid_url_error));
        assertEquals("{abc=vid}", newPost(p, true, "https://youtu.be/abc", R.string.successfully_posted));
        assertEquals("{xyz=vid}", newPost(p, true, "https://www.youtube.com/watch?v=xyz", R.string.successfully_posted));

        p.findViewById(R.id.make_post).performClick();
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.post_witty_desc)).setText("look");
        d.findViewById(R.id.post_witty_img1).performClick();
        // Item 0 of the image dialog starts the picker for a result.
        pick(0);
        Intent req = shadowOf(p).getNextStartedActivityForResult().intent; // the picker
        File png = File.createTempFile("pick", ".png");
        try (FileOutputStream o = new FileOutputStream(png)) {
            // A 1600x600 picture, so the preview's scaling can be checked by its size.
            Bitmap.createBitmap(1600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        shadowOf(p).receiveResult(req, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Bitmap shown = ((BitmapDrawable) ((ImageView) d.findViewById(R.id.post_witty_img1)).getDrawable()).getBitmap();
        // The preview shows it at half size, keeping the aspect ratio.
        assertEquals("800x300", shown.getWidth() + "x" + shown.getHeight());
        d.findViewById(R.id.post_a_witty).performClick();
        // The image post is stored only after its upload finishes, so the test polls rather than
        // idling once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return texts().containsKey("look");
            }
        });
        Uri up = Uri.parse(texts().get("look"));
        // The stored URI points under user_imgs/me/ to a file as long as the picked PNG, so the
        // full picture is posted, not the preview.
        assertTrue(up.getPath().contains("user_imgs/me/") && new File(up.getPath()).length() == png.length());
        assertFalse(d.isShowing());
        put("kitt/posts_s3", null);
        assertEquals("{after=no}", newPost(p, false, "after", R.string.successfully_posted)); // no picture again
    }

    @Test
    public void menuCommentsEditsDeletesReportsAndBlocks() throws Exception {
        // 2k is newer, so ME's own post is row 0 and HIM's is row 1.
        post("1k", HIM, "no", "his");
        post("2k", ME, "no", "mine");
        PostPage p = open();
        row(p, 0).findViewById(R.id.post_menu_btn).performClick();
        assertEquals(p.getString(R.string.have_to_sign), ShadowToast.getTextOfLatestToast());
        signIn(ME);
        GlobalDetails.user_name = "Me";
        // On one's own post the menu items are comment, edit and delete; item 0 opens the comment
        // dialog.
        row(p, 0).findViewById(R.id.post_menu_btn).performClick();
        pick(0);
        AlertDialog c = dialog();
        ((EditText) c.findViewById(R.id.commment_text)).setText("nice");
        c.findViewById(R.id.send_commnet).performClick();
        idle();
        Map<String, Map> com = (Map<String, Map>) get("kitt/posts_s3/2k/comments");
        assertEquals(ME, com.values().iterator().next().get("user"));
        // The comment list shows the text, then the poster's user_name in braces.
        assertTrue(((String) ((android.widget.ListView) c.findViewById(R.id.comment_list)).getAdapter().getItem(0)).startsWith("nice {Me}"));

        row(p, 0).findViewById(R.id.post_menu_btn).performClick();
        pick(1);
        ((EditText) dialog().findViewById(R.id.post_witty_desc)).setText("edited");
        dialog().findViewById(R.id.post_a_witty).performClick();
        idle();
        assertEquals("edited", get("kitt/posts_s3/2k/post_text"));
        row(p, 0).findViewById(R.id.post_menu_btn).performClick();
        // Item 2 deletes the post, but only after the confirmation's positive button; the whole 2k
        // node is then gone.
        pick(2);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(get("kitt/posts_s3/2k"));

        // On HIM's post, item 1 reports. The first time it asks for confirmation; the second time
        // the store already holds the report, so only a toast answers and no button is pressed.
        for (int k = 0; k < 2; k++) {
            row(p, 1).findViewById(R.id.post_menu_btn).performClick();
            pick(1);
            if (k == 0) dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertEquals("reported", get("kitt/posts_s3_reports/1k/" + ME));
        assertEquals(p.getString(R.string.you_have_already_done_this), ShadowToast.getTextOfLatestToast());
        row(p, 1).findViewById(R.id.post_menu_btn).performClick();
        // Item 2 on another user's post blocks that user after confirmation.
        pick(2);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("blocked", get("kitt/blockers/" + ME + "/" + HIM));
    }

    @Test
    public void refreshWhileFirstLoadingListsEachPostOnce() throws Exception {
        post("1k", HIM, "no", "t1");
        org.robolectric.android.controller.ActivityController<PostPage> c = Robolectric.buildActivity(PostPage.class);
        final PostPage p = c.get();
        // Queued on the main looper before setup, so the refresh runs while the first load is
        // still waiting for its data.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                p.refresh(); // pulled before the blockers and the first posts came back
            }
        });
        c.setup();
        idle();
        // Both loads return 1k, yet it must be listed only once.
        assertEquals("1", keys(p));
    }

    /** Posts through the dialog (closed only when the post is taken); gives and clears what was stored. */
    private String newPost(PostPage p, boolean vid, String text, int toast) throws Exception {
        p.findViewById(R.id.make_post).performClick();
        AlertDialog d = dialog();
        // up_video switches the dialog to a video post, so the text is read as a YouTube link.
        if (vid) d.findViewById(R.id.up_video).performClick();
        ((EditText) d.findViewById(R.id.post_witty_desc)).setText(text);
        d.findViewById(R.id.post_a_witty).performClick();
        idle();
        assertEquals(p.getString(toast), ShadowToast.getTextOfLatestToast());
        // On any refusal the dialog stays open for another try; only a successful post closes it.
        assertEquals(toast != R.string.successfully_posted, d.isShowing());
        String t = texts().toString();
        // Clearing every post means the next call reports only its own post.
        put("kitt/posts_s3", null);
        return t;
    }

    /** post_text -> dr_img of every stored post. */
    private static Map<String, String> texts() throws Exception {
        Map<String, Object> all = (Map<String, Object>) get("kitt/posts_s3");
        Map<String, String> r = new java.util.HashMap<>();
        // When nothing is stored, the map stays empty and prints as {}.
        if (all != null) for (Object o : all.values()) r.put((String) ((Map) o).get("post_text"), (String) ((Map) o).get("dr_img"));
        return r;
    }

    private static void refresh(PostPage p) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private mListener field; reading it lets
        // the test call onRefresh just as a swipe would.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(p.findViewById(R.id.swiperefresh))).onRefresh();
        idle();
    }
}
