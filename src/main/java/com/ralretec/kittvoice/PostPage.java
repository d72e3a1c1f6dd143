/*
 * Shows a scrolling feed of posts stored in the Firebase Realtime Database under the current
 * server's "posts_s3" node, and lets a signed-in user add text, picture or YouTube-link posts,
 * comment on them, and edit, delete, report posts or block their authors. onCreate wires the
 * screen and calls loadBlockers, which fills the blocked-user list and then calls loadPosts for
 * the newest five posts. After that, the scroll listener appends older pages using the key held in
 * `last`, and a swipe calls refresh to reload. Each post is flattened into an eight-element String
 * array in dr_list, the list that FRListAdapter binds. Posts by blocked users stay in the list,
 * but their title, text and video flag are replaced with "----".
 */
package com.ralretec.kittvoice;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralretec.kittvoice.MlKitClasses.InternalProcess;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class PostPage extends AppCompatActivity {

    /**
     * Spinner shown while posts load; the success callbacks of loadPosts, refresh and the scroll
     * loads hide it again.
     */
    private ProgressBar other_prog;
    /**
     * Feed rows, newest first. Each row holds the image URL or marker ("no" or "vid"), title,
     * author email, date in milliseconds, post key, text or video id, comment count and video
     * flag. The adapter wraps this same list object, so changing it and then calling
     * notifyDataSetChanged updates the screen.
     */
    ArrayList<String[]> dr_list = new ArrayList<>();
    /**
     * Paging cursor for the all-posts view: the key of the oldest post loaded so far. loadPosts
     * and refresh set it, and the scroll listener passes it to endAt to fetch older posts and then
     * moves it back.
     */
    String last = "";
    /**
     * Used by fDate only for posts at least two full days old.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
    private RecyclerView postList;
    private AdView mAdView;
    private SwipeRefreshLayout swipeContainer;
    /**
     * loadPosts swaps in a new instance; refresh and the scroll listener call notifyDataSetChanged
     * on whichever instance this field holds at that moment.
     */
    FRListAdapter frListAdapter = new FRListAdapter(dr_list);
    /**
     * Picture view of the new-post dialog that is currently open, kept on the activity so
     * onActivityResult can show the image the user picked.
     */
    ImageView img;
    Random random = new Random();
    /**
     * Emails the signed-in user has blocked. loadBlockers fills it before the first loadPosts, and
     * every parsed post is checked against it so that the author's content is masked.
     */
    ArrayList<String> busers;
    /**
     * When checked, loads show only the signed-in user's own posts. The box is read at the start
     * of each load, so a change takes effect on the next refresh or scroll load.
     */
    CheckBox mineCheckBox;

    /**
     * Writes a relative age into the view. TimeUnit conversion truncates, so 30 hours gives
     * diffDays 1 and diffHours 30, shown as "1 d 6 hrs ago". 90 minutes gives diffHours 1 and
     * diffMinutes 90, shown as "1 hr 30 min ago". Two or more days show the calendar date instead.
     * A future date gives a negative difference and falls through to "0 sec ago".
     */
    private void fDate(Date date, final TextView text) {
        long diff = new Date().getTime() - date.getTime();
        long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        long diffHours = TimeUnit.HOURS.convert(diff, TimeUnit.MILLISECONDS);
        long diffMinutes = TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS);
        long diffSeconds = TimeUnit.SECONDS.convert(diff, TimeUnit.MILLISECONDS);
        if (diffDays > 1) {
            text.setText(dateFormat.format(date));
        } else if (diffDays == 1) {
            text.setText(diffDays + " d " + (diffHours - 24) + " hrs ago");
        } else if (diffHours > 1) {
            text.setText(diffHours + " hrs ago");
        } else if (diffHours == 1) {
            text.setText(diffHours + " hr " + (diffMinutes - 60) + " min ago");
        } else if (diffMinutes > 0) {
            text.setText(diffMinutes + " mins ago");
        } else if (diffSeconds > 0) {
            text.setText(diffSeconds + " sec ago");
        } else {
            text.setText("0 sec ago");
        }
    }

    /**
     * Loads the newest five posts, or the user's own latest five when the checkbox is set, and
     * replaces the whole feed. It also resets the paging cursor to the oldest key in that page.
     */
    public void loadPosts() {

        // Single-slot array used as a holder for the query chosen by the branch below.
        final Query[] hq = {null};

        if (mineCheckBox.isChecked()) {
            // equalTo on "user" keeps only this user's posts; ties on that value are ordered by
            // key, so limitToLast still takes the most recent ones.
            hq[0] = ServerSide.fdb.child(GlobalDetails.server).child("posts_s3").orderByChild("user").equalTo(GlobalDetails.email);
        } else {
            // Keys are a yyyyMMddHHmmss stamp followed by the email, so key order is posting order
            // to the second.
            hq[0] = ServerSide.fdb.child(GlobalDetails.server).child("posts_s3").orderByKey();
        }

        // limitToLast(5) returns the five highest keys, and the snapshot lists them oldest first.
        hq[0].limitToLast(5).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                ArrayList<String[]> temp = new ArrayList<>();
                for (DataSnapshot ds : snapshot.getChildren()) {
                    // A post missing any of the fields read below throws on toString or on a cast;
                    // the catch skips only that post and keeps the rest of the page.
                    try {
                        Log.w("seeee", last);
                        Map<String, Object> map = (Map<String, Object>) ds.getValue();
                        HashMap<String, String> com1 = (HashMap<String, String>) map.get("comments");
                        // Builds the row in the fixed slot order used everywhere else. "date"
                        // holds the server timestamp in milliseconds. A missing "vid" becomes the
                        // text "null", and the comment count is the size of the comments map, or 0
                        // when there is none.
                        String[] idata = {map.get("dr_img").toString(), map.get("title").toString(), map.get("user").toString(), map.get("date").toString(), ds.getKey(), map.get("post_text").toString(), (com1 != null ? com1.size() : 0) + "", map.get("vid") + ""};
                        if (!busers.contains(map.get("user").toString())) {
                            temp.add(idata);
                        } else {
                            // A blocked author's post keeps its image, author, date, key and
                            // comment count, but its title, text and video flag become "----".
                            String[] xdata = {map.get("dr_img").toString(), "----", map.get("user").toString(), map.get("date").toString(), ds.getKey(), "----", (com1 != null ? com1.size() : 0) + "", "----"};
                            temp.add(xdata);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // Clearing and refilling in reverse puts the newest post first. Example: keys
                // K1..K5 arrive ascending, so dr_list becomes K5..K1.
                dr_list.clear();
                for (int i = temp.size() - 1; i >= 0; i--) {
                    String[] n = temp.get(i);
                    dr_list.add(n);
                    try {
                        // The last row added is the oldest one, so the cursor ends on the oldest
                        // key in the page, which is where the scroll listener's next page starts.
                        last = n[4];
                    } catch (Exception e) {
                        last = n[n.length - 1];
                    }
                }

                // A fresh adapter is set because this is the first full load; it wraps dr_list
                // itself, not a copy.
                frListAdapter = new FRListAdapter(dr_list);
                postList.setAdapter(frListAdapter);
                other_prog.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


    }

    /**
     * Reads blockers/<email>, whose child keys are the emails this user blocked (written by the
     * block menu). It then starts loadPosts on both success and failure, so the feed always loads
     * and busers is ready before any post is filtered. With a null email, String.valueOf reads the
     * child named "null".
     */
    public void loadBlockers() {
        busers = new ArrayList<>();
        ServerSide.fdb.child(GlobalDetails.server).child("blockers").child(String.valueOf(GlobalDetails.email)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    HashMap<String, String> map = (HashMap<String, String>) snapshot.getValue();
                    // Only the keys matter; each value is just the "blocked" marker.
                    busers.addAll(map.keySet());
                    Log.i("busers", busers.toString());
                }
                loadPosts();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(PostPage.this, R.string.error, Toast.LENGTH_SHORT).show();
                loadPosts();
            }
        });
    }


    /**
     * Builds the screen: the ad, the new-post button and dialog, swipe-to-refresh, the list with
     * its layout manager, and the scroll listener that pages older posts. The first data load
     * starts at loadBlockers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_page);
        getSupportActionBar().hide();

        mineCheckBox = findViewById(R.id.mpost);

        // Only users without the vip flag get a banner ad request.
        if (!GlobalDetails.vip_user) {
            mAdView = findViewById(R.id.adView_2);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }


        postList =  findViewById(R.id.others_drawing_list);

        ImageButton cButton = findViewById(R.id.make_post);
        cButton.setOnClickListener(new View.OnClickListener() {
            // The open new-post dialog. It is assigned when the dialog is shown, and the submit
            // handlers use it to close the dialog.
            AlertDialog show;

            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(PostPage.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

                // Posting requires a signed-in user; with no email, only a toast is shown.
                if (GlobalDetails.email != null) {
                    AlertDialog.Builder alertBuild = new AlertDialog.Builder(PostPage.this);
                    alertBuild.setTitle(getString(R.string.make_a_post));
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View vv = inflater.inflate(R.layout.custom_make_post, null);
                    selectedImageUri = null; // a new post starts with no picture

                    final TextView tt = vv.findViewById(R.id.post_witty_desc);
                    final TextView it = vv.findViewById(R.id.post_img_title);
                    final LinearLayout il = vv.findViewById(R.id.post_img_holder);

                    alertBuild.setView(vv);
                    final CheckBox vid = vv.findViewById(R.id.up_video);
                    // The video checkbox switches the dialog between picture mode and a YouTube
                    // URL field by hiding the picture section and changing the hint.
                    vid.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (vid.isChecked()) {
                                it.setVisibility(View.GONE);
                                il.setVisibility(View.GONE);
                                tt.setHint("Youtube video url\n\nhttps://youtu.be/?????\nhttps://www.youtube.com/watch?v=?????");
                            } else {
                                it.setVisibility(View.VISIBLE);
                                il.setVisibility(View.VISIBLE);
                                tt.setHint(getString(R.string.say_something));
                            }
                        }
                    });

                    // The picture view is kept in a field so the picker result, which arrives in
                    // onActivityResult, can display the chosen image.
                    img = vv.findViewById(R.id.post_witty_img1);
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder pictureDialog = new AlertDialog.Builder(PostPage.this);
                            pictureDialog.setItems(new String[]{getString(R.string.choose_a_picture), getString(R.string.clear_image)},
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Item 0 opens the gallery with request code 1, which
                                            // onActivityResult handles. Item 1 drops the chosen
                                            // URI and restores the placeholder thumbnail, so the
                                            // post falls back to text only.
                                            if (which == 0) {
                                                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                                                photoPickerIntent.setType("image/*");
                                                startActivityForResult(photoPickerIntent, 1);
                                            } else if (which == 1) {
                                                selectedImageUri = null;
                                                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.up_thumb);
                                                img.setImageBitmap(bm);
                                            }
                                        }
                                    });
                            pictureDialog.show();
                        }
                    });

                    Button xin = vv.findViewById(R.id.post_a_witty);
                    xin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Second-resolution stamp used both as the stored image's file name
                            // and as the start of the post key (stamp + email), which is what
                            // makes key order match posting order.
                            final String nm = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                            // Images go under user_imgs/<part of the email before '@', with each
                            // '.' replaced by "**">/<stamp>. For example, "a.b@host" becomes
                            // folder "a**b".
                            StorageReference imageRef = FirebaseStorage.getInstance().getReference().child("user_imgs").child(GlobalDetails.email.split("@")[0].replace(".", "**")).child(nm);

                            // Three cases. A picked image without video mode uploads the file
                            // first. Text without video mode writes at once with dr_img "no".
                            // Video mode needs an https YouTube link and writes with dr_img "vid".
                            // The image case does not require any text.
                            if (selectedImageUri != null && !vid.isChecked()) {
                                UploadTask uploadTask = imageRef.putFile(selectedImageUri);
                                // A non-cancelable progress dialog stays up until the upload chain
                                // succeeds or fails, and each outcome dismisses both dialogs.
                                final ProgressDialog pd = new ProgressDialog(PostPage.this);
                                pd.setCanceledOnTouchOutside(false);
                                pd.setCancelable(false);
                                pd.setTitle(R.string.wait_a_sec);
                                pd.setIcon(R.drawable.kitt_icn);
                                pd.setMessage(getString(R.string.post_is_uploading));
                                pd.show();

                                uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                        // The post stores the public download URL, which only
                                        // becomes available after the upload finishes, so the
                                        // database write is nested inside this second callback.
                                        imageRef.getDownloadUrl()
                                                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                    @Override
                                                    public void onSuccess(Uri downloadUrl) {
                                                        DatabaseReference nref = ServerSide.fdb.child(GlobalDetails.server).child("posts_s3");
                                                        HashMap<String, Object> map = new HashMap<>();
                                                        // The server replaces TIMESTAMP with its own time in
                                                        // milliseconds; fDate and the row parser read this
                                                        // value back as a long.
                                                        map.put("date", ServerValue.TIMESTAMP);
                                                        map.put("dr_img", downloadUrl.toString());
                                                        map.put("title", GlobalDetails.user_name);
                                                        map.put("user", GlobalDetails.email);
                                                        map.put("post_text", tt.getText().toString());
                                                        // The key is stamp + email, so one user posting
                                                        // twice in the same second would write to the same
                                                        // key.
                                                        nref.child(nm + GlobalDetails.email).setValue(map);

                                                        Toast.makeText(PostPage.this, R.string.successfully_posted, Toast.LENGTH_SHORT).show();
                                                        pd.dismiss();
                                                        show.dismiss();
                                                    }
                                                })
                                                .addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(@NonNull Exception e) {
                                                        Toast.makeText(PostPage.this, R.string.error, Toast.LENGTH_SHORT).show();
                                                        pd.dismiss();
                                                        show.dismiss();
                                                    }
                                                });
                                    }
                                });

                                uploadTask.addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Toast.makeText(PostPage.this, R.string.error, Toast.LENGTH_SHORT).show();
                                        pd.dismiss();
                                        show.dismiss();
                                    }
                                });


                            } else if (!vid.isChecked()) {
                                // Text-only posts need a non-empty text; an empty field only shows
                                // a toast and leaves the dialog open.
                                if (!tt.getText().toString().isEmpty()) {
                                    final ProgressDialog pd = new ProgressDialog(PostPage.this);
                                    pd.setCanceledOnTouchOutside(false);
                                    pd.setCancelable(false);
                                    pd.setTitle(R.string.wait_a_sec);
                                    pd.setIcon(R.drawable.kitt_icn);
                                    pd.setMessage(getString(R.string.post_is_uploading));
                                    pd.show();

                                    DatabaseReference nref = ServerSide.fdb.child(GlobalDetails.server).child("posts_s3");
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("date", ServerValue.TIMESTAMP);
                                    // "no" in dr_img tells onBindViewHolder to hide the image area
                                    // and show the text at 30sp.
                                    map.put("dr_img", "no");
                                    map.put("title", GlobalDetails.user_name);
                                    map.put("user", GlobalDetails.email);
                                    map.put("post_text", tt.getText().toString());
                                    // setValue is not awaited here, so the success toast and the
                                    // dismissal happen as soon as the write is issued.
                                    nref.child(nm + GlobalDetails.email).setValue(map);

                                    Toast.makeText(PostPage.this, R.string.successfully_posted, Toast.LENGTH_SHORT).show();
                                    pd.dismiss();
                                    show.dismiss();
                                } else {
                                    Toast.makeText(PostPage.this, R.string.write_something, Toast.LENGTH_SHORT).show();
                                }

                            } else if (!tt.getText().toString().isEmpty() && tt.getText().toString().startsWith("https://") && tt.getText().toString().contains("youtu")) {
                                final ProgressDialog pd = new ProgressDialog(PostPage.this);
                                pd.setCanceledOnTouchOutside(false);
                                pd.setCancelable(false);
                                pd.setTitle(R.string.wait_a_sec);
                                pd.setIcon(R.drawable.kitt_icn);
                                pd.setMessage(getString(R.string.post_is_uploading));
                                pd.show();

                                DatabaseReference nref = ServerSide.fdb.child(GlobalDetails.server).child("posts_s3");
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("date", ServerValue.TIMESTAMP);
                                // "vid" in dr_img and "vid": "yes" mark a video post. post_text
                                // then holds the video id that the adapter uses for the thumbnail
                                // and the watch link.
                                map.put("dr_img", "vid");
                                map.put("vid", "yes");
                                map.put("title", GlobalDetails.user_name + "'s video");
                                map.put("user", GlobalDetails.email);
                                if (tt.getText().toString().startsWith("https://youtu.be/")) {
                                    map.put("post_text", tt.getText().toString().split(Pattern.quote("https://youtu.be/"))[1]);
                                } else if (tt.getText().toString().contains("youtube.com/watch?v=")) {
                                    map.put("post_text", tt.getText().toString().split(Pattern.quote("youtube.com/watch?v="))[1]);
                                } else {
                                    map.put("post_text", tt.getText().toString());
                                }
                                nref.child(nm + GlobalDetails.email).setValue(map);

                                Toast.makeText(PostPage.this, R.string.successfully_posted, Toast.LENGTH_SHORT).show();
                                pd.dismiss();
                                show.dismiss();
                            } else {
                                Toast.makeText(PostPage.this, R.string.invalid_url_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    show = alertBuild.show();

                } else {
                    Toast.makeText(PostPage.this, R.string.have_to_sign, Toast.LENGTH_SHORT).show();
                }
            }
        });


        // The spinner is made visible below and stays on until the first load callback hides it.
        other_prog = findViewById(R.id.other_work_load_prog);

        // Lookup the swipe container view
        swipeContainer = findViewById(R.id.swiperefresh);
        // A pull-down gesture reloads through refresh, which also clears the swipe spinner when
        // its data arrives.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
// Configure the refreshing colors
        swipeContainer.setColorSchemeResources(R.color.colorAccent,
                R.color.colorPrimaryDark);

        other_prog.setVisibility(View.VISIBLE);
        postList.setHasFixedSize(true);


        // Kept final so the scroll listener can ask it for item counts and positions.
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        postList.setLayoutManager(mLayoutManager);


        // Starts the initial load chain: blocked users first, then posts.
        loadBlockers();


        // Loads more posts when the user scrolls down to the end of the list. In the all-posts
        // view it appends the next five older posts; in the own-posts view it reloads all of the
        // user's posts at once.
        postList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Set false while a request is pending so repeated scroll events do not start
            // duplicate loads; each success callback sets it true again.
            private boolean loading = true;
            int visibleItemCount, totalItemCount, pastVisiblesItems;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolls can trigger a load.
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // True once the last item is on screen. Example: 5 items, first visible
                        // position 2, and 3 visible gives 2 + 3 >= 5, so a load starts.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            other_prog.setVisibility(View.VISIBLE);

                            final Query[] hq = {null};

                            if (last != null) {
                                if (mineCheckBox.isChecked()) {
                                    hq[0] = ServerSide.fdb.child(GlobalDetails.server).child("posts_s3").orderByChild("user").equalTo(GlobalDetails.email);
                                } else {
                                    hq[0] = ServerSide.fdb.child(GlobalDetails.server).child("posts_s3").orderByKey();
                                }

                                // endAt is inclusive, so the five keys up to and including `last`
                                // are the oldest post already shown plus the four before it.
                                if (!mineCheckBox.isChecked()) {
                                    hq[0].endAt(last).limitToLast(5).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                            ArrayList<String[]> temp = new ArrayList<>();
                                            boolean first = true;
                                            for (DataSnapshot ds : snapshot.getChildren()) {
                                                try {
                                                    Map<String, Object> map = (Map<String, Object>) ds.getValue();
                                                    HashMap<String, String> com1 = (HashMap<String, String>) map.get("comments");
                                                    String[] idata = {map.get("dr_img").toString(), map.get("title").toString(), map.get("user").toString(), map.get("date").toString(), ds.getKey(), map.get("post_text").toString(), (com1 != null ? com1.size() : 0) + "", map.get("vid") + ""};
                                                    // Children arrive oldest first, so the first one
                                                    // parsed becomes the new cursor for the next page.
                                                    if (first) {
                                                        last = idata[4];
                                                        first = false;
                                                    }

                                                    if (!busers.contains(map.get("user").toString())) {
                                                        temp.add(idata);
                                                    } else {
                                                        String[] xdata = {map.get("dr_img").toString(), "----", map.get("user").toString(), map.get("date").toString(), ds.getKey(), "----", (com1 != null ? com1.size() : 0) + "", "----"};
                                                        temp.add(xdata);
                                                    }

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // Drops the final row of the page, which is the post
                                            // with the old cursor key that is already on screen.
                                            // Example: shown K5..K9 with last = K5, the fetch
                                            // returns K1..K5, K5 is removed, and K4..K1 are
                                            // appended. Once the oldest post is reached, a page
                                            // holds only the cursor post, so nothing more is
                                            // added.
                                            if (temp.size() > 0) {
                                                temp.remove(temp.size() - 1);
                                            }
                                            // Appended in reverse so the list stays newest first.
                                            for (int i = temp.size() - 1; i >= 0; i--) {
                                                dr_list.add(temp.get(i));
                                                Log.w("seeee", "adddd" + last);
                                            }
                                            Log.w("seeee", "newww " + last);
                                            frListAdapter.notifyDataSetChanged();
                                            other_prog.setVisibility(View.INVISIBLE);
                                            loading = true;
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError error) {

                                        }
                                    });


                                } else {
                                    // The own-posts view does not page: it fetches every post by
                                    // this user and replaces the list, so reaching the end after
                                    // the first five shows the rest.
                                    hq[0].addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                            ArrayList<String[]> temp = new ArrayList<>();
                                            for (DataSnapshot ds : snapshot.getChildren()) {
                                                try {
                                                    Map<String, Object> map = (Map<String, Object>) ds.getValue();
                                                    HashMap<String, String> com1 = (HashMap<String, String>) map.get("comments");
                                                    String[] idata = {map.get("dr_img").toString(), map.get("title").toString(), map.get("user").toString(), map.get("date").toString(), ds.getKey(), map.get("post_text").toString(), (com1 != null ? com1.size() : 0) + "", map.get("vid") + ""};
                                                    if (!busers.contains(map.get("user").toString())) {
                                                        temp.add(idata);
                                                    } else {
                                                        String[] xdata = {map.get("dr_img").toString(), "----", map.get("user").toString(), map.get("date").toString(), ds.getKey(), "----", (com1 != null ? com1.size() : 0) + "", "----"};
                                                        temp.add(xdata);
                                                    }

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            dr_list.clear();
                                            for (int i = temp.size() - 1; i >= 0; i--) {
                                                dr_list.add(temp.get(i));
                                                Log.w("seeee", "adddd" + last);
                                            }
                                            Log.w("seeee", "newww " + last);
                                            frListAdapter.notifyDataSetChanged();
                                            other_prog.setVisibility(View.INVISIBLE);
                                            loading = true;
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError error) {

                                        }
                                    });
                                }


                            } else {
                                other_prog.setVisibility(View.INVISIBLE);
                                loading = true;
                            }
                        }
                    }
                }
            }
        });

    }


    /**
     * Reloads from scratch for the swipe gesture. The list is emptied and redrawn first, then the
     * own-posts view fetches all of the user's posts with no limit, while the all-posts view
     * fetches the newest five and resets the cursor.
     */
    public void refresh() {
        dr_list.clear();
        frListAdapter.notifyDataSetChanged();

        final Query[] hq = {null};

        if (mineCheckBox.isChecked()) {
            hq[0] = ServerSide.fdb.child(GlobalDetails.server).child("posts_s3").orderByChild("user").equalTo(GlobalDetails.email);
        } else {
            hq[0] = ServerSide.fdb.child(GlobalDetails.server).child("posts_s3").orderByKey();
        }

        // Own posts are fetched without limitToLast, unlike loadPosts, so a refresh shows all of
        // them at once.
        if (mineCheckBox.isChecked()) {
            hq[0].addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    ArrayList<String[]> temp = new ArrayList<>();
                    for (DataSnapshot ds : snapshot.getChildren()) {
                        try {
                            Map<String, Object> map = (Map<String, Object>) ds.getValue();
                            HashMap<String, String> com1 = (HashMap<String, String>) map.get("comments");
                            String[] idata = {map.get("dr_img").toString(), map.get("title").toString(), map.get("user").toString(), map.get("date").toString(), ds.getKey(), map.get("post_text").toString(), (com1 != null ? com1.size() : 0) + "", map.get("vid") + ""};
                            if (!busers.contains(map.get("user").toString())) {
                                temp.add(idata);
                            } else {
                                String[] xdata = {map.get("dr_img").toString(), "----", map.get("user").toString(), map.get("date").toString(), ds.getKey(), "----", (com1 != null ? com1.size() : 0) + "", "----"};
                                temp.add(xdata);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    dr_list.clear();
                    for (int i = temp.size() - 1; i >= 0; i--) {
                        String[] n = temp.get(i);
                        dr_list.add(n);
                    }
                    frListAdapter.notifyDataSetChanged();
                    other_prog.setVisibility(View.INVISIBLE);

                    // Stops the swipe spinner only after new data is in.
                    swipeContainer.setRefreshing(false);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        } else {
            hq[0].limitToLast(5).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    ArrayList<String[]> temp = new ArrayList<>();
                    for (DataSnapshot ds : snapshot.getChildren()) {
                        try {
                            Log.w("seeee", last);
                            Map<String, Object> map = (Map<String, Object>) ds.getValue();
                            HashMap<String, String> com1 = (HashMap<String, String>) map.get("comments");
                            String[] idata = {map.get("dr_img").toString(), map.get("title").toString(), map.get("user").toString(), map.get("date").toString(), ds.getKey(), map.get("post_text").toString(), (com1 != null ? com1.size() : 0) + "", map.get("vid") + ""};
                            if (!busers.contains(map.get("user").toString())) {
                                temp.add(idata);
                            } else {
                                String[] xdata = {map.get("dr_img").toString(), "----", map.get("user").toString(), map.get("date").toString(), ds.getKey(), "----", (com1 != null ? com1.size() : 0) + "", "----"};
                                temp.add(xdata);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    dr_list.clear();
                    for (int i = temp.size() - 1; i >= 0; i--) {
                        String[] n = temp.get(i);
                        dr_list.add(n);
                        try {
                            // As in loadPosts, the cursor ends on the oldest key of the fresh
                            // page, so paging starts again from there.
                            last = n[4];
                        } catch (Exception e) {
                            last = n[n.length - 1];
                        }
                    }
                    frListAdapter.notifyDataSetChanged();
                    other_prog.setVisibility(View.INVISIBLE);

                    swipeContainer.setRefreshing(false);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }

    }

    /**
     * Image picked for the new post. onActivityResult sets it; opening the dialog or choosing
     * "clear image" resets it to null. The submit handler uploads it only when it is set and video
     * mode is off.
     */
    private Uri selectedImageUri;

    /**
     * Handles the gallery result for request code 1. The picked image is scaled through
     * InternalProcess with 800 and 600 as the size arguments and shown in the dialog's picture
     * view, while the original URI is kept for upload. A cancelled pick leaves everything
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {

                selectedImageUri = data.getData();
                Bitmap bitmap = InternalProcess.resizeBitMapImage1(selectedImageUri, PostPage.this, 800, 600);
                try {
                    // If setting the bitmap throws, a toast shows the exception and the URI stays
                    // selected.
                    img.setImageBitmap(bitmap);
                } catch (Exception x) {
                    Toast.makeText(this, "" + x, Toast.LENGTH_SHORT).show();
                    x.printStackTrace();
                }

            }

        }
    }

    /**
     * Opens a dialog that lists a post's comments newest first and updates it live, with a box to
     * add a comment. Comments live under posts_s3/<id>/comments, keyed by a yyyyMMddHHmmss stamp,
     * and their count feeds the "comments" label of each row.
     */
    public void commentSection(String id, String hid) {
        AlertDialog.Builder alert = new AlertDialog.Builder(PostPage.this);
        final DatabaseReference rt = ServerSide.fdb.child(GlobalDetails.server).child("posts_s3").child(id).child("comments");

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.custom_commnets, null);


        alert.setView(view);
        alert.setTitle("Comments");
        alert.setIcon(R.drawable.comments);

        final ListView commentList = view.findViewById(R.id.comment_list);
        final EditText sub = view.findViewById(R.id.commment_text);
        Button n = view.findViewById(R.id.send_commnet);

        n.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalDetails.email != null) {
                    if (!sub.getText().toString().isEmpty()) {
                        // Second-resolution key, so sorting keys as strings sorts comments by
                        // time. Two comments sent in the same second share a key.
                        String nm = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                        HashMap<String, String> h = new HashMap<>();
                        h.put("user", GlobalDetails.email);
                        // The author's name is built into the stored text together with a 12-hour
                        // local timestamp, as "text {name}\n" + date, and the list shows this
                        // string as it is.
                        h.put("comment", sub.getText().toString() + " {" + GlobalDetails.user_name + "}\n" + new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aaa").format(new Date()));
                        rt.child(nm).setValue(h);

                        sub.setText("");
                    }
                } else {
                    Toast.makeText(PostPage.this, R.string.have_to_sign, Toast.LENGTH_SHORT).show();
                }
            }
        });
        final ArrayList<String> ar = new ArrayList<>();
        final ArrayAdapter<String> commentAdapter = new ArrayAdapter<String>(PostPage.this, R.layout.custom_comment, ar);
        commentList.setAdapter(commentAdapter);

        // A persistent listener, so new comments appear while the dialog is open. It is kept in cl
        // so the dismiss listener can detach it.
        final ValueEventListener cl = rt.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // With no comments, the list is left as it is, empty on first open.
                if (snapshot.exists()) {
                    ar.clear();
                    HashMap<String, HashMap<String, String>> men = (HashMap<String, HashMap<String, String>>) snapshot.getValue();
                    // TreeMap sorts the stamp keys as strings, which is time order, and
                    // descendingMap puts the newest comment first.
                    TreeMap<String, HashMap<String, String>> sorted = new TreeMap<>(men);
                    NavigableMap nm = sorted.descendingMap();
                    for (Object o : nm.values()) {
                        HashMap<String, String> xx = (HashMap<String, String>) o;
                        ar.add(xx.get("comment"));
                    }
                    commentAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        // Detaching on dismiss stops the listener from updating a closed dialog's adapter.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                rt.removeEventListener(cl);
            }
        });


        alert.show();


    }

    /**
     * Binds dr_list rows to post cards. Each bind also starts an avatar lookup and sets up the
     * menu and media handlers for that row. It wraps the caller's list by reference, so changes to
     * dr_list show after notifyDataSetChanged.
     */
    class FRListAdapter extends RecyclerView.Adapter<OtherWorksHolder> {
        private ArrayList<String[]> list;


        /**
         * Logs every non-empty row when an adapter is built.
         */
        public FRListAdapter(ArrayList<String[]> data) {
            list = data;
            int l = 0;
            for (String[] d : data) {
                if (d.length > 0) {
                    Log.w("qqqqqqq " + (l++), Arrays.toString(d));
                }
            }
            Log.w("qqqqqqq", "-----------------------------------------------");
        }


        /**
         * Every position reports type 0, so all rows use the custom_other_drawings layout and the
         * holder's type-0 view lookups.
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @NonNull
        @Override
        public OtherWorksHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            if (viewType == 1) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_nat, parent, false);
            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_other_drawings, parent, false);
            }

            return new OtherWorksHolder(v, viewType);
        }

        /**
         * Fills one card from its row. It starts an async lookup of the author's avatar, sets the
         * menu by role, the title, comment count, text and relative date, and then shows the text,
         * picture or video thumbnail depending on slot 0.
         */
        @Override
        public void onBindViewHolder(OtherWorksHolder holder, int position) {
            final String[] iset = list.get(position);

            // The avatar comes from users/<author email>; when the record exists but has no "img",
            // a fixed default image URL is used, and when there is no record at all, only a
            // warning is logged.
            ServerSide.fdb.child(GlobalDetails.server).child("users").child(iset[2]).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    HashMap<String, Object> user = ((HashMap<String, Object>) snapshot.getValue());
                    if (user != null) {
                        Picasso.get().load(Uri.parse(user.get("img") == null ? "https://firebasestorage.googleapis.com/v0/b/your-bucket.appspot.com/o/uong.png?alt=media&token=YOUR_TOKEN" : user.get("img").toString())).transform(new CircleTransform()).fit().centerCrop().into(holder.img_1);
                    } else {
                        Log.w("null_post", iset[2]);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });

            holder.menu.setOnClickListener(new View.OnClickListener() {
                // The menu dialog currently shown, so choosing "comment" can close it before the
                // comment dialog opens.
                AlertDialog show;

                @Override
                public void onClick(View v) {
                    if (GlobalDetails.email != null) {
                        AlertDialog.Builder alert8 = new AlertDialog.Builder(PostPage.this);
                        alert8.setTitle(R.string.menu);
                        alert8.setIcon(R.drawable.post_menu_img);

                        final String[] ms;
                        // The author, or either of two fixed moderator accounts, gets
                        // Comment/Edit/Delete; everyone else gets Comment/Report/Block.
                        if (iset[2].equals(GlobalDetails.email)) {
                            ms = new String[]{getString(R.string.comment), getString(R.string.edit), getString(R.string.delete)};
                        } else if (GlobalDetails.email.equals("moderator@example_com") || GlobalDetails.email.equals("support@example_com")) {
                            ms = new String[]{getString(R.string.comment), getString(R.string.edit), getString(R.string.delete)};
                        } else {
                            ms = new String[]{getString(R.string.comment), getString(R.string.report), getString(R.string.block_user)};
                        }

                        alert8.setItems(ms, new DialogInterface.OnClickListener() {
                            AlertDialog editShow;

                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                if (item == 0) {
                                    commentSection(iset[4], iset[2]);
                                    show.dismiss();
                                } else if (item == 1) {
                                    // Positions 1 and 2 mean different actions in the two menus,
                                    // so the chosen label decides the action.
                                    if (ms[item].equals(getString(R.string.edit))) {
                                        AlertDialog.Builder alertBuild = new AlertDialog.Builder(PostPage.this);
                                        alertBuild.setTitle(R.string.edit_post);
                                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        final View view = inflater.inflate(R.layout.custom_make_post, null);

                                        final TextView tt = view.findViewById(R.id.post_witty_desc);

                                        final TextView it = view.findViewById(R.id.post_img_title);
                                        it.setVisibility(View.GONE);

                                        // Pre-fills the current text, which for a video post is
                                        // the stored video id.
                                        tt.setText(iset[5]);

                                        Button xin = view.findViewById(R.id.post_a_witty);
                                        xin.setText(R.string.edit);
                                        xin.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Only post_text is rewritten; the image, title and
                                                // date stay as they are. The feed shows the change
                                                // after the next load.
                                                ServerSide.fdb.child(GlobalDetails.server).child("posts_s3").child(iset[4]).child("post_text").setValue(tt.getText().toString());
                                                Toast.makeText(PostPage.this, R.string.alright, Toast.LENGTH_SHORT).show();
                                                editShow.dismiss();
                                            }
                                        });
                                        alertBuild.setView(view);

                                        // The picture view is hidden because editing cannot change
                                        // the image.
                                        final ImageView img1 = view.findViewById(R.id.post_witty_img1);
                                        img1.setVisibility(View.GONE);
                                        editShow = alertBuild.show();

                                    } else if (ms[item].equals(getString(R.string.report))) {
                                        // Reports are stored at posts_s3_reports/<post
                                        // key>/<reporter email>, so an existing entry means this
                                        // user already reported the post and no second report is
                                        // offered.
                                        ServerSide.fdb.child(GlobalDetails.server).child("posts_s3_reports").child(iset[4]).child(GlobalDetails.email).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                if (snapshot.exists()) {
                                                    Toast.makeText(PostPage.this, R.string.you_have_already_done_this, Toast.LENGTH_SHORT).show();
                                                } else {
                                                    AlertDialog.Builder alert = new AlertDialog.Builder(PostPage.this);
                                                    alert.setTitle(R.string.done);
                                                    alert.setIcon(R.drawable.block);
                                                    alert.setMessage(R.string.confirm_to_proceed);
                                                    alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            ServerSide.fdb.child(GlobalDetails.server).child("posts_s3_reports").child(iset[4]).child(GlobalDetails.email).setValue("reported");
                                                            Toast.makeText(PostPage.this, getString(R.string.done), Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                    alert.setNegativeButton(R.string.no, null);
                                                    alert.show();
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {

                                            }
                                        });
                                    }
                                } else if (item == 2) {
                                    if (ms[item].equals(getString(R.string.delete))) {
                                        AlertDialog.Builder alert = new AlertDialog.Builder(PostPage.this);
                                        alert.setTitle(R.string.delete);
                                        alert.setIcon(R.drawable.block);
                                        alert.setMessage(getString(R.string.delete_post_conf));
                                        alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Removes the whole post node, comments included.
                                                // Rows already on screen stay until the next
                                                // refresh.
                                                ServerSide.fdb.child(GlobalDetails.server).child("posts_s3").child(iset[4]).removeValue();
                                                Toast.makeText(PostPage.this, getString(R.string.post_id_removed), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        alert.setNegativeButton(R.string.no, null);
                                        alert.show();
                                    } else if (ms[item].equals(getString(R.string.block_user))) {
                                        // Blocks are stored at blockers/<me>/<author>;
                                        // loadBlockers reads these keys, so the block masks that
                                        // author's posts from the next load onward.
                                        ServerSide.fdb.child(GlobalDetails.server).child("blockers").child(GlobalDetails.email).child(iset[2]).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                if (snapshot.exists()) {
                                                    Toast.makeText(PostPage.this, R.string.you_have_already_done_this, Toast.LENGTH_SHORT).show();
                                                } else {
                                                    AlertDialog.Builder alert = new AlertDialog.Builder(PostPage.this);
                                                    alert.setTitle(R.string.block_user);
                                                    alert.setIcon(R.drawable.block);
                                                    alert.setMessage(R.string.confirm_to_proceed);
                                                    alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            ServerSide.fdb.child(GlobalDetails.server).child("blockers").child(GlobalDetails.email).child(iset[2]).setValue("blocked");
                                                            Toast.makeText(PostPage.this, getString(R.string.done), Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                    alert.setNegativeButton(R.string.no, null);
                                                    alert.show();
                                                }

                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {

                                            }
                                        });
                                    }
                                }
                            }
                        });

                        show = alert8.show();
                    } else {
                        Toast.makeText(PostPage.this, R.string.have_to_sign, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // A masked row shows "----" here and in the text, but keeps its real date and comment
            // count.
            holder.title.setText(iset[1]);
            holder.cmmnt_count.setText(iset[6] + " comments");
            holder.txt.setText(iset[5]);
            // Slot 3 is the server timestamp in milliseconds, turned back into a Date for the
            // relative age.
            fDate(new Date(Long.parseLong(iset[3])), holder.date);

            // Rows are recycled, so visibility and text size are set again on every bind in case a
            // previous video row hid the text.
            holder.txt.setVisibility(View.VISIBLE);
            // Three layouts by slot 0: "no" means text only at 30sp, "vid" means a YouTube
            // thumbnail with a play button and hidden text, and anything else is an image URL
            // shown with the text at 15sp.
            if (!iset[0].equals("no")) {
                if (!iset[0].equals("vid")) {
                    holder.vplay.setVisibility(View.GONE);
                    holder.container.setVisibility(View.VISIBLE);
                    holder.txt.setTextSize(15);
                    // The loading indicator is hidden on both success and error, so a broken image
                    // URL does not leave it spinning.
                    Picasso.get().load(Uri.parse(iset[0])).fit().centerInside().into(holder.drawing, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.ldi.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError(Exception e) {
                            holder.ldi.setVisibility(View.INVISIBLE);
                        }
                    });
                    holder.drawing.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the picture opens PostViewer with the image URL in the
                            // "ipath" extra.
                            startActivity(new Intent(PostPage.this, PostViewer.class).putExtra("ipath", iset[0]));
                        }
                    });
                } else {
                    holder.vplay.setVisibility(View.VISIBLE);
                    holder.container.setVisibility(View.VISIBLE);
                    holder.txt.setVisibility(View.GONE);
                    // The thumbnail URL is built from slot 5, the video id saved when posting. For
                    // example, id "abc" loads img.youtube.com/vi/abc/0.jpg.
                    Picasso.get().load(Uri.parse("https://img.youtube.com/vi/" + iset[5] + "/0.jpg")).fit().centerInside().into(holder.drawing, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.ldi.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError(Exception e) {
                            holder.ldi.setVisibility(View.INVISIBLE);
                        }
                    });
                    holder.vplay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both the play button and the thumbnail open the watch URL for the
                            // same id with an ACTION_VIEW intent.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + iset[5])));
                        }
                    });

                    holder.drawing.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + iset[5])));
                        }
                    });
                }
            } else {
                holder.vplay.setVisibility(View.GONE);
                holder.container.setVisibility(View.GONE);
                holder.txt.setTextSize(30);
            }

        }


        @Override
        public int getItemCount() {
            return list.size();
        }

        OnLoadMoreListener onLoadMoreListener;

        public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
            this.onLoadMoreListener = onLoadMoreListener;
        }
    }

    /**
     * Holds the views of one post card, found once when the holder is created and reused on every
     * bind.
     */
    class OtherWorksHolder extends RecyclerView.ViewHolder {
        public TextView title, date, cmmnt_count;
        public TextView txt;
        public ImageView img_1;
        public ImageButton menu;
        public ImageView drawing;
        public RelativeLayout container;
        public ProgressBar ldi;
        public ImageView vplay;


        public OtherWorksHolder(View itemView, int viewType) {
            super(itemView);

            Log.w("qqqqqqqqqqqqqqqqq", itemView.getId() + " 2131427406");
            // Views are looked up only for type 0, the only type getItemViewType returns.
            if (viewType == 0) {
                title = itemView.findViewById(R.id.tog_by);
                date = itemView.findViewById(R.id.tog_date);
                txt = itemView.findViewById(R.id.tog_text);
                cmmnt_count = itemView.findViewById(R.id.tog_commnt_count);
                img_1 = itemView.findViewById(R.id.tog_pic_one);
                drawing = itemView.findViewById(R.id.tog_drawing);
                menu = itemView.findViewById(R.id.post_menu_btn);
                vplay = itemView.findViewById(R.id.post_vid_play);

                container = itemView.findViewById(R.id.image_holder);
                ldi = itemView.findViewById(R.id.ld_img);
            }
        }


    }

    /**
     * Picasso transformation that crops a centered square from the image and paints it as a
     * circle, used for author avatars.
     */
    public class CircleTransform implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            // The square side is the shorter edge, and the offsets center it. Example: a 200x100
            // image gives size 100, x = 50, y = 0.
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            // Picasso expects the input to be recycled when a different bitmap is returned.
            // createBitmap can return the source itself when it is already square, and in that
            // case it must not be recycled here.
            if (squaredBitmap != source) {
                source.recycle();
            }

            Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            // CLAMP tiling with the square as the shader fills the circle from the square's
            // pixels, and anti-aliasing smooths the edge.
            BitmapShader shader = new BitmapShader(squaredBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            // Radius is half the side, so a 100-pixel square gives a circle centered at (50, 50)
            // with radius 50.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);

            // The output is a separate bitmap, so the intermediate square can be freed once it has
            // been drawn.
            squaredBitmap.recycle();
            return bitmap;
        }

        @Override
        public String key() {
            return "circle";
        }
    }


}
