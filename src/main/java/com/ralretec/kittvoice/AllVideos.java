/*
 * Shows a four-tab catalogue of videos read from the Firebase Realtime Database, shows a banner ad
 * to users who are not VIP, and offers a dialog for buying season unlocks through Play Billing.
 * onCreate stores the activity and the billing helper in static fields, which the static dialog
 * and the fragments read, and onDestroy clears them again. Each tab is a PlaceholderFragment that
 * reads the whole "vid" node once, keeps the entries whose "type" fits that tab, orders them by
 * key and lists them through a local adapter. Tapping a row plays it in VideoP, opens Epis for a
 * show, or first checks a per-season record under "movie_unlocks". Every play also raises the
 * stored view count of that video.
 */
package com.ralretec.kittvoice;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingFlowParams;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class AllVideos extends AppCompatActivity {
    /**
     * Product ids for the four season purchases made by users who are not VIP. showDnt assigns the
     * chosen one to MainActivity.cur_se and uses it as the key into bl4.iaps to fetch the
     * SkuDetails for the billing flow.
     */
    static String tv1 = "tv_1";
    static String tv2 = "tv_2";
    static String tv3 = "tv_3";
    static String tv4 = "tv_4";
    /**
     * Ids used instead of tv1 and tv2 when GlobalDetails.vip_user is set. Seasons three and four
     * have no VIP id, and for those the dialog shows an "already unlocked" toast.
     */
    static String viptv1 = "buy_tv_1";
    static String viptv2 = "buy_tv_2";
    /**
     * Billing helper taken in onCreate and set to null in onDestroy. showDnt reads its iaps map
     * and its billingClient, so a purchase can only start while an instance of this activity is
     * alive.
     */
    public static Billingv4 bl4;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Static handle to the live activity, set in onCreate and reset to null in onDestroy. The
     * Get-all button of section 1 passes it to showDnt as the dialog's context and as the activity
     * for the billing flow.
     */
    public static AllVideos cnt;
    /**
     * The same instance typed as a plain Activity. It is set at the end of onCreate and cleared in
     * onDestroy together with cnt.
     */
    static Activity t;
    /**
     * Index of the radio choice in the unlock dialog, written by the list listener and read by the
     * positive button. It is static because showDnt is static, and each call of showDnt sets it
     * back to 0.
     */
    private static int selected;


    /**
     * Runs on every gain of focus, for example after a dialog or toast-covered window returns
     * focus, so the status bar is hidden again each time. LAYOUT_STABLE and LAYOUT_FULLSCREEN let
     * the content lie under the status bar, so the layout does not shift when the bar comes and
     * goes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * The order matters: bl4 and cnt are set before the pager exists, so any fragment whose button
     * calls showDnt finds both filled. The ad is requested only for users who are not VIP.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_videos2);
        // Must be in place before a Get-all click reaches showDnt, which reads bl4 inside try
        // blocks that print and swallow any exception.
        bl4 = Billingv4.getOb(this);
        cnt = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Create the adapter that will return a fragment for each of the four
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Starts the Mobile Ads SDK before the first loadAd call below.
        MobileAds.initialize(this);

        AdView mAdView=findViewById(R.id.hbot);
        AdRequest adRequest = new AdRequest.Builder().build();
        // When GlobalDetails.vip_user is true no request is made, so the AdView stays in the
        // layout but shows nothing.
        if(!GlobalDetails.vip_user) mAdView.loadAd(adRequest);

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        // The adapter makes one fragment per page. FragmentPagerAdapter keeps made fragments in
        // the fragment manager and calls getItem only for a position that has none yet.
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        // The two listeners link pager and tabs both ways: a swipe selects the matching tab, and a
        // tap on a tab moves the pager. setupWithViewPager is not called, so the tabs are not
        // built from the adapter; these listeners only keep the selected index in step.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
        t=this;

    }

    /**
     * Only forwards to the superclass, which passes results on to its fragments; nothing here
     * reacts to a request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Clearing the statics keeps the finished activity from being held by them. Code that reads
     * them later sees null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        bl4 = null;
        cnt = null;
        t = null;
    }





    /**
     * Builds a single-choice dialog of four seasons whose first three labels depend on
     * GlobalDetails.vip_user, while the fourth label is a fixed string. The positive button maps
     * the choice and the VIP flag to a product id, stores it in MainActivity.cur_se, fetches its
     * SkuDetails from bl4.iaps and launches the billing flow on the given activity. Any exception
     * in building or launching is printed and swallowed, so the dialog simply closes.
     */
    private static void showDnt(final AllVideos context){
        AlertDialog.Builder build=new AlertDialog.Builder(context);
        build.setTitle(R.string.unlock_once);
        // Writing selected=0 inside the call both resets the shared field and marks item 0 as
        // checked. So pressing the positive button without touching the list picks season 1.
        build.setSingleChoiceItems(new String[]{context.getString(GlobalDetails.vip_user?R.string.fs1_v:R.string.fs1_nvip),context.getString(GlobalDetails.vip_user?R.string.fs2_v:R.string.fs2_nv),context.getString(GlobalDetails.vip_user?R.string.fs3_v:R.string.fs3_nv),"Full Season 4 (free for vips)"}, selected=0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                selected=i;
            }
        });

        build.setPositiveButton(R.string.get_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Mapping of choice to product: 0 gives tv1, or viptv1 for VIP. 1 gives tv2, or
                // viptv2 for VIP. 2 gives tv3, while VIP gets a toast. 3 gives tv4, while VIP gets
                // a toast. Any other index does nothing.
                if(selected==0){
                    if(!GlobalDetails.vip_user) {

                        try {
                            // The assignment inside get() stores the product id in
                            // MainActivity.cur_se and uses it as the lookup key in one step.
                            // cur_se is therefore set before the flow starts, even if what follows
                            // throws.
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(bl4.iaps.get(MainActivity.cur_se=tv1))
                                    .build();
                            bl4.billingClient.launchBillingFlow(context, flowParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }else{
                        try {
                            // The VIP path for season 1 uses its own product id, viptv1, with the
                            // same launch steps.
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(bl4.iaps.get(MainActivity.cur_se=viptv1))
                                    .build();
                            bl4.billingClient.launchBillingFlow(context, flowParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else if(selected==1) {
                    if (!GlobalDetails.vip_user) {

                        try {
                            // Season 2 for users who are not VIP: same steps as season 1 with tv2.
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(bl4.iaps.get(MainActivity.cur_se =tv2))
                                    .build();
                            bl4.billingClient.launchBillingFlow(context, flowParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        try {
                            // Season 2 for VIP users uses viptv2.
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(bl4.iaps.get(MainActivity.cur_se=viptv2))
                                    .build();
                            bl4.billingClient.launchBillingFlow(context, flowParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else if(selected==2){
                    if (!GlobalDetails.vip_user) {

                        try {
                            // Season 3 for users who are not VIP buys tv3. VIP users go to the
                            // toast below, since the row click handler plays S03E entries for VIP
                            // without a purchase record.
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(bl4.iaps.get(MainActivity.cur_se=tv3))
                                    .build();
                            bl4.billingClient.launchBillingFlow(context, flowParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {


                // For VIP users no billing flow starts for season 3, and the dialog only reports
                // that it is already open to them.
                Toast.makeText(context, R.string.already_unlocked, Toast.LENGTH_LONG).show();

                    }
                }else if(selected==3){
                    if (!GlobalDetails.vip_user) {

                        try {
                            // Season 4 for users who are not VIP buys tv4. VIP users get the
                            // toast, matching the VIP shortcut for S04E rows.
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(bl4.iaps.get(MainActivity.cur_se=tv4))
                                    .build();
                            bl4.billingClient.launchBillingFlow(context, flowParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {


                        // For VIP users no billing flow starts for season 4, and the dialog only
                        // reports that it is already open to them.
                        Toast.makeText(context, R.string.already_unlocked, Toast.LENGTH_LONG).show();

                    }
                }
            }
        });

        // Cancel shows a short toast and dismisses the dialog without touching selected or cur_se.
        build.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Toast.makeText(context, R.string.thanks_for_purchasing, Toast.LENGTH_SHORT).show();
            }
        });
        // show() returns at once. The purchase, if any, starts later from the positive button's
        // listener.
        build.show();
    }



    /**
     * Inner (non-static) pager adapter with a fixed count of four pages. Each page is a
     * PlaceholderFragment that gets its section number through arguments.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Hands the activity's support fragment manager to FragmentPagerAdapter, which attaches
         * and detaches the page fragments through it.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Adds 1 to the position, so pages 0 to 3 become sections 1 to 4, the numbers that
         * onCreateView checks.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class below).
            return PlaceholderFragment.newInstance(position + 1);
        }

        /**
         * Four pages match the four numbered branches of onCreateView. The final else there runs
         * only for a section number outside 1 to 4.
         */
        @Override
        public int getCount() {
            // Show 4 total pages.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles exist for positions 0 to 2 only. Position 3 falls through to null.
            switch (position) {
                case 0:
                    return "SECTION 1";
                case 1:
                    return "SECTION 2";
                case 2:
                    return "SECTION 3";
            }
            return null;
        }
    }


    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Empty public constructor, which the framework uses to rebuild the fragment, for example
         * after a configuration change. It restores the arguments Bundle too, which is why the
         * section number lives there and not in a field.
         */
        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // Builds the fragment and attaches its section number as an argument. onCreateView
            // reads it back with getArguments().
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Uses attachToRoot false, because the ViewPager adds the returned view itself.
            View rootView = inflater.inflate(R.layout.fragment_all_videos, container, false);
            // The list, the header title and the Get-all button come from the same layout. Every
            // section sets the title, and only section 1 keeps the button visible.
            ListView ls=rootView.findViewById(R.id.vlist);
            TextView tvtl=rootView.findViewById(R.id.vtitle);
            Button get_all=rootView.findViewById(R.id.get_all);





            // Local adapter class, so it can capture the final inflater that its rows and toasts
            // use. It is handed the very list that the database callback fills, so
            // notifyDataSetChanged is enough to show new rows.
            class Vadapt extends ArrayAdapter {
                ArrayList<HashMap<String,String>> vset;

                Vadapt(ArrayList<HashMap<String,String>> vset){
                    // Passing vset to super makes ArrayAdapter's count and items follow this same
                    // list object, so adding to vset grows the adapter.
                    super(inflater.getContext(),R.layout.custom_video,vset);
                    this.vset=vset;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // A new row is inflated on every call and convertView is ignored. Each row
                    // therefore gets its own fresh views, click listener and image request.
                    final View cnv=inflater.inflate(R.layout.custom_video,null);

                    // Keys read from an entry: t (title), d (description), vc (view count as a
                    // string), thumb (image URL), free, vip, type, url, id (added from the
                    // database key), and tvs for shows.
                    final HashMap<String,String> det=vset.get(position);
                    TextView tit=cnv.findViewById(R.id.title);
                    TextView desc=cnv.findViewById(R.id.desc);
                    TextView vc=cnv.findViewById(R.id.v_count);
                    final ImageView img=cnv.findViewById(R.id.undd);
                    final ImageView fr=cnv.findViewById(R.id.free);
                    // Badge choice: with "free" set and type "tv", the layout's own image shows.
                    // Otherwise a "vip" key shows the got_vip image. Otherwise the badge is made
                    // INVISIBLE, which keeps its space in the row.
                    if(det.get("free")!=null&&det.get("type")!=null&&det.get("type").equals("tv")){
                        fr.setVisibility(View.VISIBLE);
                    }else if(det.get("vip")!=null){
                        fr.setVisibility(View.VISIBLE);
                        Picasso.get().load(R.drawable.got_vip).into(fr);
                    }else fr.setVisibility(View.INVISIBLE);

                    final ProgressBar p=cnv.findViewById(R.id.ld_img);
                    tit.setText(det.get("t"));
                    desc.setText(det.get("d"));
                    // The count string is parsed and shown with at most one fraction digit in the
                    // default locale. For example 999 gives "999 Views", 1500 gives "1.5k Views",
                    // and 12345 is 12.345, shown as "12.3k Views". With no "vc" the field is
                    // blanked.
                    if(det.get("vc")!=null) {
                        int vc_c = Integer.parseInt(det.get("vc"));
                        NumberFormat formatter = NumberFormat.getInstance();
                        formatter.setMaximumFractionDigits(1);
                        if(vc_c>=1000)vc.setText(formatter.format(vc_c/1000.)+"k Views");
                        else vc.setText(vc_c+" Views");
                    }else vc.setText("");
                    // The thumbnail loads in the background. The row's progress bar is hidden on
                    // both success and error, so it never stays once the load ends.
                    Picasso.get().load(Uri.parse(det.get("thumb"))).into(img, new Callback() {
                        @Override
                        public void onSuccess() {
                            p.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError(Exception e) {
                            p.setVisibility(View.INVISIBLE);
                        }
                    });

                    // Order of checks on tap: "free" first, then type "tv_show", then titles
                    // containing S01E, S02E, S03E and S04E in that order, and the first match
                    // wins. A row that matches none does nothing.
                    cnv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Free rows play without any unlock check, but only if they carry a
                            // "url". Otherwise a "coming soon" toast shows.
                            if(det.get("free")!=null){
                                if(det.get("url")!=null) {

                                    // The view count is read once and written back as a string: an
                                    // existing "41" becomes "42", and a missing count is written
                                    // as "1". The activity below starts without waiting for this
                                    // read or write.
                                    ServerSide.fdb.child(GlobalDetails.server).child("vid").child(det.get("id")).child("vc").addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if(dataSnapshot.exists()){
                                                Integer cnt_val=Integer.parseInt(dataSnapshot.getValue().toString());
                                                cnt_val=cnt_val+1;
                                                ServerSide.fdb.child(GlobalDetails.server).child("vid").child(det.get("id")).child("vc").setValue(cnt_val+"");
                                            }else{
                                                ServerSide.fdb.child(GlobalDetails.server).child("vid").child(det.get("id")).child("vc").setValue("1");

                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });


                                    // VideoP receives the video URL under the extra "path".
                                    startActivity(new Intent(getContext(),VideoP.class).putExtra("path", det.get("url")));


                                } else
                                    Toast.makeText(getContext(), R.string.coming_soon, Toast.LENGTH_SHORT).show();
                            }else if(det.get("type").equals("tv_show")){

                                // Show rows open Epis with their "tvs" value, without any unlock
                                // check here.
                                startActivity(new Intent(getContext(),Epis.class).putExtra("tvs",det.get("tvs")));

                            }

                            else if (det.get("t").contains("S01E")) {
                                // Unlock records are keyed by the user's email, so a signed-out
                                // user only sees the sign-up toast.
                                if (GlobalDetails.email != null) {
                                    // The row spinner shows during the unlock lookup and is hidden
                                    // first thing in onDataChange. onCancelled is empty, so a
                                    // cancelled read leaves the spinner showing and starts
                                    // nothing.
                                    p.setVisibility(View.VISIBLE);
                                    // Season 1 counts as unlocked when any value exists at
                                    // movie_unlocks/<email>/tv_1. The value itself is not read.
                                    // VIP users follow the same check for this season.
                                    ServerSide.fdb.child(GlobalDetails.server).child("movie_unlocks").child(GlobalDetails.email).child("tv_1").addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            p.setVisibility(View.INVISIBLE);
                                            if (dataSnapshot.exists()) {
                                                if (det.get("url") != null) {
                                                    // Same read-then-write count bump as for free rows,
                                                    // done only once the unlock is confirmed and a URL
                                                    // exists.
                                                    ServerSide.fdb.child(GlobalDetails.server).child("vid").child(det.get("id")).child("vc").addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                                            if(dataSnapshot.exists()){
                                                                Integer cnt_val=Integer.parseInt(dataSnapshot.getValue().toString());
                                                                cnt_val=cnt_val+1;
                                                                ServerSide.fdb.child(GlobalDetails.server).child("vid").child(det.get("id")).child("vc").setValue(cnt_val+"");
                                                            }else{
                                                                ServerSide.fdb.child(GlobalDetails.server).child("vid").child(det.get("id")).child("vc").setValue("1");

                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(DatabaseError databaseError) {

                                                        }
                                                    });

                                                    startActivity(new Intent(getContext(), VideoP.class).putExtra("path", det.get("url")));
                                                } else
                                                    Toast.makeText(getContext(), R.string.coming_soon, Toast.LENGTH_SHORT).show();

                                            } else {
                                                // With no record for this season, the user is asked
                                                // to purchase it.
                                                Toast.makeText(inflater.getContext(), R.string.purchase_season, Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                                } else {
                                    Toast.makeText(inflater.getContext(), R.string.sign_up_now, Toast.LENGTH_SHORT).show();
                                }
                            } else if (det.get("t").contains("S02E")) {
                                if (GlobalDetails.email != null) {
                                    p.setVisibility(View.VISIBLE);
                                    // Season 2 works like season 1 against the tv_2 record, again
                                    // with no VIP shortcut.
                                    ServerSide.fdb.child(GlobalDetails.server).child("movie_unlocks").child(GlobalDetails.email).child("tv_2").addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            p.setVisibility(View.INVISIBLE);
                                            if (dataSnapshot.exists()) {
                                                if (det.get("url") != null) {
                                                    ServerSide.fdb.child(GlobalDetails.server).child("vid").child(det.get("id")).child("vc").addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                                            if(dataSnapshot.exists()){
                                                                Integer cnt_val=Integer.parseInt(dataSnapshot.getValue().toString());
                                                                cnt_val=cnt_val+1;
                                                                ServerSide.fdb.child(GlobalDetails.server).child("vid").child(det.get("id")).child("vc").setValue(cnt_val+"");



                                                            }else{
                                                                ServerSide.fdb.child(GlobalDetails.server).child("vid").child(det.get("id")).child("vc").setValue("1");

                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(DatabaseError databaseError) {

                                                        }
                                                    });
                                                    startActivity(new Intent(getContext(), VideoP.class).putExtra("path", det.get("url")));
                                                } else
                                                    Toast.makeText(getContext(), R.string.coming_soon, Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(inflater.getContext(), R.string.purchase_season, Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                                } else {
                                    Toast.makeText(inflater.getContext(), R.string.sign_up_now, Toast.LENGTH_SHORT).show();
                                }
                            } else if (det.get("t").contains("S03E")) {
                                if (GlobalDetails.email != null) {
                                    p.setVisibility(View.VISIBLE);
                                    // For VIP users seasons 3 and 4 skip the lookup: the spinner
                                    // shown just above is hidden at once, the badge switches to
                                    // got_vip, and the video plays if it has a URL.
                                    if(GlobalDetails.vip_user){
                                        p.setVisibility(View.INVISIBLE);

                                        fr.setVisibility(View.VISIBLE);
                                        Picasso.get().load(R.drawable.got_vip).into(fr);
                                        // Sets the got_vip image on the spot with a direct decode,
                                        // while the Picasso request on the line above also targets
                                        // the same view.
                                        fr.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                                R.drawable.got_vip));
                                        if (det.get("url") != null) {
                                            ServerSide.fdb.child(GlobalDetails.server).child("vid").child(det.get("id")).child("vc").addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    if(dataSnapshot.exists()){
                                                        Integer cnt_val=Integer.parseInt(dataSnapshot.getValue().toString());
                                                        cnt_val=cnt_val+1;
                                                        ServerSide.fdb.child(GlobalDetails.server).child("vid").child(det.get("id")).child("vc").setValue(cnt_val+"");



                                                    }else{
                                                        ServerSide.fdb.child(GlobalDetails.server).child("vid").child(det.get("id")).child("vc").setValue("1");

                                                    }
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {

                                                }
                                            });

                                            startActivity(new Intent(getContext(),VideoP.class).putExtra("path", det.get("url")));
                                        } else
                                            Toast.makeText(getContext(), R.string.coming_soon, Toast.LENGTH_SHORT).show();
                                    }else{


                                        // Users who are not VIP need a record at
                                        // movie_unlocks/<email>/tv_3. The flow then matches
                                        // seasons 1 and 2.
                                        ServerSide.fdb.child(GlobalDetails.server).child("movie_unlocks").child(GlobalDetails.email).child("tv_3").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                p.setVisibility(View.INVISIBLE);
                                                if (dataSnapshot.exists()) {
                                                    if (det.get("url") != null) {
                                                        ServerSide.fdb.child(GlobalDetails.server).child("vid").child(det.get("id")).child("vc").addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                                if(dataSnapshot.exists()){
                                                                    Integer cnt_val=Integer.parseInt(dataSnapshot.getValue().toString());
                                                                    cnt_val=cnt_val+1;
                                                                    ServerSide.fdb.child(GlobalDetails.server).child("vid").child(det.get("id")).child("vc").setValue(cnt_val+"");



                                                                }else{
                                                                    ServerSide.fdb.child(GlobalDetails.server).child("vid").child(det.get("id")).child("vc").setValue("1");

                                                                }
                                                            }

                                                            @Override
                                                            public void onCancelled(DatabaseError databaseError) {

                                                            }
                                                        });
                                                        startActivity(new Intent(getContext(), VideoP.class).putExtra("path", det.get("url")));
                                                    } else
                                                        Toast.makeText(getContext(), R.string.coming_soon, Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(inflater.getContext(), R.string.purchase_season, Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {

                                            }
                                        });
                                    }
                                } else {
                                    Toast.makeText(inflater.getContext(), R.string.sign_up_now, Toast.LENGTH_SHORT).show();
                                }
                            } else if (det.get("t").contains("S04E")) {
                                // Season 4 mirrors season 3: VIP users play at once, and others
                                // need the tv_4 record.
                                if (GlobalDetails.email != null) {
                                    p.setVisibility(View.VISIBLE);
                                    if(GlobalDetails.vip_user){
                                        p.setVisibility(View.INVISIBLE);

                                        fr.setVisibility(View.VISIBLE);
                                        Picasso.get().load(R.drawable.got_vip).into(fr);
                                        fr.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                                R.drawable.got_vip));
                                        if (det.get("url") != null) {
                                            ServerSide.fdb.child(GlobalDetails.server).child("vid").child(det.get("id")).child("vc").addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    if(dataSnapshot.exists()){
                                                        Integer cnt_val=Integer.parseInt(dataSnapshot.getValue().toString());
                                                        cnt_val=cnt_val+1;
                                                        ServerSide.fdb.child(GlobalDetails.server).child("vid").child(det.get("id")).child("vc").setValue(cnt_val+"");



                                                    }else{
                                                        ServerSide.fdb.child(GlobalDetails.server).child("vid").child(det.get("id")).child("vc").setValue("1");

                                                    }
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {

                                                }
                                            });

                                            startActivity(new Intent(getContext(),VideoP.class).putExtra("path", det.get("url")));
                                        } else
                                            Toast.makeText(getContext(), R.string.coming_soon, Toast.LENGTH_SHORT).show();
                                    }else{


                                        // Checks the tv_4 record for users who are not VIP. If it
                                        // exists and the entry has a URL, the count is bumped and
                                        // VideoP starts.
                                        ServerSide.fdb.child(GlobalDetails.server).child("movie_unlocks").child(GlobalDetails.email).child("tv_4").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                p.setVisibility(View.INVISIBLE);
                                                if (dataSnapshot.exists()) {
                                                    if (det.get("url") != null) {
                                                        ServerSide.fdb.child(GlobalDetails.server).child("vid").child(det.get("id")).child("vc").addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                                if(dataSnapshot.exists()){
                                                                    Integer cnt_val=Integer.parseInt(dataSnapshot.getValue().toString());
                                                                    cnt_val=cnt_val+1;
                                                                    ServerSide.fdb.child(GlobalDetails.server).child("vid").child(det.get("id")).child("vc").setValue(cnt_val+"");



                                                                }else{
                                                                    ServerSide.fdb.child(GlobalDetails.server).child("vid").child(det.get("id")).child("vc").setValue("1");

                                                                }
                                                            }

                                                            @Override
                                                            public void onCancelled(DatabaseError databaseError) {

                                                            }
                                                        });
                                                        startActivity(new Intent(getContext(), VideoP.class).putExtra("path", det.get("url")));
                                                    } else
                                                        Toast.makeText(getContext(), R.string.coming_soon, Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(inflater.getContext(), R.string.purchase_season, Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {

                                            }
                                        });
                                    }
                                } else {
                                    Toast.makeText(inflater.getContext(), R.string.sign_up_now, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                    // Returns the freshly inflated row with its click handling bound to this
                    // entry's map.
                    return cnv;
                }
            }





            // The section number from the arguments picks the header, the button's visibility and
            // which "type" values go into the list. onCreateView runs again whenever the pager
            // rebuilds this page's view, and each run repeats the database read.
            if (getArguments().getInt(ARG_SECTION_NUMBER) == 1) {

                tvtl.setText(R.string.knight_rider_se);

                // Only section 1 wires the Get-all button. It opens the season purchase dialog for
                // signed-in users.
                get_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                       // Needs an email for the purchase dialog and passes the static activity
                       // handle as its context.
                       if(GlobalDetails.email!=null){
                           showDnt(AllVideos.cnt);
                        }else{
                           Toast.makeText(inflater.getContext(), R.string.sign_up_now, Toast.LENGTH_SHORT).show();
                       }
                    }
                });

                // The list starts empty and is attached to the ListView before the data arrives,
                // so the page first shows no rows.
                final ArrayList<HashMap<String,String>> vset = new ArrayList<>();
                final Vadapt s=new Vadapt(vset);
                ls.setAdapter(s);
                // Reads the whole vid node once. A single-value listener gets no later changes,
                // and its callback runs on the main thread, so it can update views directly.
                ServerSide.fdb.child(GlobalDetails.server).child("vid").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()){
                            // Treats every child as a map of strings, which is how the row code
                            // reads the fields.
                            HashMap< String,HashMap<String,String>> vvals=(HashMap< String,HashMap<String,String>>) dataSnapshot.getValue();
                            // A TreeMap orders the entries by key as strings, so "v10" comes
                            // before "v2". Rows appear in that order.
                            final TreeMap<String, HashMap<String,String>> mp = new TreeMap<String, HashMap<String,String>>(vvals);
                            for (final String str : mp.keySet()) {
                                HashMap<String,String> det=mp.get(str);
                                // Copies the database key into the entry as "id", so the click
                                // handler can build the entry's vc path. This changes only the
                                // local map.
                                det.put("id",str);
                                // Section 1 keeps both single episodes ("tv") and show entries
                                // ("tv_show").
                                if(det.get("type")!=null&&(det.get("type").equals("tv")||det.get("type").equals("tv_show")))
                                    vset.add(det);

                            }
                            // Notifies once after the whole loop, so the list redraws a single
                            // time.
                            s.notifyDataSetChanged();
                        }
                    }

                    // A cancelled read leaves the list empty with no message.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }else if (getArguments().getInt(ARG_SECTION_NUMBER) == 2) {
                // Sections 2 to 4 hide the Get-all button and set a fixed title. The rest matches
                // section 1, differing only in the type filter.
                get_all.setVisibility(View.GONE);
                tvtl.setText("Top clips");

                final ArrayList<HashMap<String,String>> vset = new ArrayList<>();
                final Vadapt s=new Vadapt(vset);
                ls.setAdapter(s);
                ServerSide.fdb.child(GlobalDetails.server).child("vid").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()){
                            HashMap< String,HashMap<String,String>> vvals=(HashMap< String,HashMap<String,String>>) dataSnapshot.getValue();
                            final TreeMap<String, HashMap<String,String>> mp = new TreeMap<String, HashMap<String,String>>(vvals);
                            for (final String str : mp.keySet()) {
                                HashMap<String,String> det=mp.get(str);
                                det.put("id",str);
                                // Keeps only entries of type "top_clip".
                                if(det.get("type")!=null&&det.get("type").equals("top_clip"))
                                    vset.add(det);

                            }
                            s.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }else if (getArguments().getInt(ARG_SECTION_NUMBER) == 3) {

                // Section 3 hides the button and lists entries of type "stories".
                get_all.setVisibility(View.GONE);
                tvtl.setText("Kitt's stories");

                final ArrayList<HashMap<String,String>> vset = new ArrayList<>();
                final Vadapt s=new Vadapt(vset);
                ls.setAdapter(s);
                ServerSide.fdb.child(GlobalDetails.server).child("vid").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()){
                            HashMap< String,HashMap<String,String>> vvals=(HashMap< String,HashMap<String,String>>) dataSnapshot.getValue();
                            final TreeMap<String, HashMap<String,String>> mp = new TreeMap<String, HashMap<String,String>>(vvals);
                            for (final String str : mp.keySet()) {
                                HashMap<String,String> det=mp.get(str);
                                det.put("id",str);
                                // Keeps only entries of type "stories".
                                if(det.get("type")!=null&&det.get("type").equals("stories"))
                                    vset.add(det);

                            }
                            s.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
            else if (getArguments().getInt(ARG_SECTION_NUMBER) == 4) {
                // Section 4 hides the button and lists entries of type "other".
                get_all.setVisibility(View.GONE);
                tvtl.setText("Other");

                final ArrayList<HashMap<String,String>> vset = new ArrayList<>();
                final Vadapt s=new Vadapt(vset);
                ls.setAdapter(s);
                ServerSide.fdb.child(GlobalDetails.server).child("vid").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()){
                            HashMap< String,HashMap<String,String>> vvals=(HashMap< String,HashMap<String,String>>) dataSnapshot.getValue();
                            final TreeMap<String, HashMap<String,String>> mp = new TreeMap<String, HashMap<String,String>>(vvals);
                            for (final String str : mp.keySet()) {
                                HashMap<String,String> det=mp.get(str);
                                det.put("id",str);
                                // Keeps only entries of type "other".
                                if(det.get("type")!=null&&det.get("type").equals("other"))
                                    vset.add(det);

                            }
                            s.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
            else {
                // Any other section number shows a "Coming soon" header with no adapter and no
                // database read.
                get_all.setVisibility(View.GONE);
                tvtl.setText("Coming soon");
            }
            // The same root view is returned in every branch. The list fills later, when the
            // database callback runs.
            return rootView;
        }
    }
}
