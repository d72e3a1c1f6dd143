/*
 * Runs the app's settings screen: it wires buttons that open other screens, a tutorial link read
 * from a Firebase database, and an ad-removal subscription offer. Tapping the no-ads image checks
 * the shared GlobalDetails sign-in and VIP flags, then onSubscribeButtonClicked fills the
 * choice-SKU fields and opens the animated VIP panel. Each panel tile shows a price taken from
 * billingHelper.subs and launches a Play Billing flow for its SKU. Before each launch the SKU is
 * written to the static MainActivity.cur_se. The DialogInterface onClick maps a dialog choice
 * index onto those choice fields and launches the flow for the selected one.
 */
package com.ralretec.kittvoice;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingFlowParams;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class Settings extends AppCompatActivity implements DialogInterface.OnClickListener
{
    // SKU for our subscription
    public static  String SKU_DELAROY_MONTHLY = "remove_ads_1m";
    public static  String SKU_DELAROY_THREEMONTH = "remove_ads_for_3_months";
    public static  String SKU_DELAROY_SIXMONTH = "remove_ads_6m";
    public static  String SKU_DELAROY_YEARLY = "remove_ads_1yr";
    // Does the user have the premium upgrade?
    boolean mSubscribedToDelaroy = false;

    /**
     * Read together with mSubscribedToDelaroy: only when both are true does
     * onSubscribeButtonClicked offer three periods instead of all four.
     */
    boolean mAutoRenewEnabled = false;

    // The skus offered as choices; they differ depending on whether the user
    // already has a subscription and for which period.
    String mDelaroySku = "";
    /**
     * Filled by onSubscribeButtonClicked and read by onClick(DialogInterface), which maps choice
     * indices 0 to 3 onto these four fields in order; an empty string marks a slot with no SKU.
     */
    String mFirstChoiceSku = "";
    String mSecondChoiceSku = "";
    String mThirdChoiceSku = "";
    String mFourthChoiceSku  = "";

    // The item that's currently selected in the upgrade dropdown
    String mSelectedSubscriptionPeriod = "";

    /**
     * Obtained in onCreate through Billingv4.getOb; its subs lookup supplies the SKU details for
     * both the displayed prices and the billing flows, and its billingClient launches the
     * purchase.
     */
    Billingv4 billingHelper;
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;
    /**
     * Set to true only when the user taps the no-ads image, so updateUi closes the screen only for
     * a subscription that follows that tap.
     */
    boolean clicked;

    // Debug tag, for logging
    private String TAG = "qqqqqqqqqqqq";

    /**
     * Fills the four price labels from billingHelper.subs, attaches a purchase listener to each of
     * the four tiles and the close icon, then animates the panel in. Each price lookup needs
     * billingHelper.subs to already hold details for every SKU constant.
     */
    public void openSubscriptionPanel() {
        final RelativeLayout mbox = findViewById(R.id.vip_panel);
        ImageView close = findViewById(R.id.vip_close);
        RelativeLayout set1 = findViewById(R.id.vip_set_1);
        RelativeLayout set2 = findViewById(R.id.vip_set_2);
        RelativeLayout set3 = findViewById(R.id.vip_set_3);
        RelativeLayout set4 = findViewById(R.id.vip_set_4);
        TextView vip1p = findViewById(R.id.vip1_price);
        TextView vip2p = findViewById(R.id.vip2_price);
        TextView vip3p = findViewById(R.id.vip3_price);
        TextView vip4p = findViewById(R.id.vip4_price);

        // MainActivity.cur_se serves only as the lookup key here; after these four lines it holds
        // the yearly SKU until a tile is tapped.
        MainActivity.cur_se = SKU_DELAROY_MONTHLY;
        vip1p.setText(billingHelper.subs.get(MainActivity.cur_se).getPrice());

        MainActivity.cur_se = SKU_DELAROY_THREEMONTH;
        vip2p.setText(billingHelper.subs.get(MainActivity.cur_se).getPrice());

        MainActivity.cur_se = SKU_DELAROY_SIXMONTH;
        vip3p.setText(billingHelper.subs.get(MainActivity.cur_se).getPrice());

        MainActivity.cur_se = SKU_DELAROY_YEARLY;
        vip4p.setText(billingHelper.subs.get(MainActivity.cur_se).getPrice());

        // Each tile repeats the same steps with its own SKU. It stores the SKU in
        // MainActivity.cur_se, builds BillingFlowParams from the matching SkuDetails, and launches
        // the flow on this activity. For example, tapping set3 starts a purchase of the six-month
        // SKU.
        set1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.cur_se = SKU_DELAROY_MONTHLY;
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(billingHelper.subs.get(MainActivity.cur_se))
                        .build();
                billingHelper.billingClient.launchBillingFlow(Settings.this, flowParams);
            }
        });

        set2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.cur_se = SKU_DELAROY_THREEMONTH;
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(billingHelper.subs.get(MainActivity.cur_se))
                        .build();
                billingHelper.billingClient.launchBillingFlow(Settings.this, flowParams);
            }
        });

        set3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.cur_se = SKU_DELAROY_SIXMONTH;
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(billingHelper.subs.get(MainActivity.cur_se))
                        .build();
                billingHelper.billingClient.launchBillingFlow(Settings.this, flowParams);
            }
        });


        set4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.cur_se = SKU_DELAROY_YEARLY;
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(billingHelper.subs.get(MainActivity.cur_se))
                        .build();
                billingHelper.billingClient.launchBillingFlow(Settings.this, flowParams);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonClose(mbox);
            }
        });
        // The close listener is attached before the panel is shown, so the close icon works as
        // soon as the entry animation starts.
        commonOpen(mbox);
    }

    /**
     * Plays the exit animation and hides the panel when that animation ends.
     */
    public void commonClose(final RelativeLayout mbox) {
        // Visibility changes only in onAnimationEnd, so the panel stays visible while the exit
        // animation plays and becomes GONE afterwards, leaving no space in the layout.
        Animation anim = AnimationUtils.loadAnimation(Settings.this, R.anim.msg_box_goes);
        mbox.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                mbox.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    /**
     * Mirrors commonClose. The panel becomes VISIBLE when the entry animation starts, so the
     * animation runs on a visible view even if the panel was GONE.
     */
    public void commonOpen(RelativeLayout mbox) {
        final RelativeLayout mmbox = mbox;
        Animation anim = AnimationUtils.loadAnimation(Settings.this, R.anim.msg_box_comes);
        mbox.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mmbox.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The billing helper must be obtained before any panel or subscribe action, because every
        // price lookup and purchase launch goes through it.
        billingHelper = Billingv4.getOb(Settings.this);

        Log.w("subbbb dets", "get 00");
        Button cando = findViewById(R.id.btn_cando);
        // Makes screen_main invisible from the start. In this class, setWaitScreen(false) in
        // onSubscribeButtonClicked is the only call that shows it again.
        setWaitScreen(true);

        cando.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Settings.this, CanDo.class));
            }
        });

        findViewById(R.id.see_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.got_vip , null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
                builder.setPositiveButton("ok", null);
                builder.setView(view);
                builder.show();
            }
        });

        ImageView noads = findViewById(R.id.no_ads);
        noads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Subscribing requires a non-null GlobalDetails.email (signed up) and a false
                // vip_user flag; otherwise the user sees a short toast and no billing UI opens.
                if(GlobalDetails.email != null)
                {
                    if(!GlobalDetails.vip_user)
                    {
                        clicked = true;
                        onSubscribeButtonClicked();
                    }
                    else
                    {
                        Toast.makeText(Settings.this , "Already subscribed" , Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(Settings.this , "You have to sign up first" , Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button kittdets = findViewById(R.id.btn_kittdets);
        kittdets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(Settings.this , KittsDetails.class));
            }
        });

        Button tutorial = findViewById(R.id.btn_kitt_voice);
        tutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Makes a one-time read of the tut_vid node under the GlobalDetails.server branch.
                // The listener fires once and is then removed, so repeated taps each start a new
                // read.
                ServerSide.fdb.child(GlobalDetails.server).child("tut_vid").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot)
                    {
                        // When the node exists, its value is parsed as a URI and opened with
                        // ACTION_VIEW. A missing node sends the user to the ConfigureVoice screen
                        // instead.
                        if(snapshot.exists())
                        {
                            Intent il = new Intent(Intent.ACTION_VIEW);
                            il.setData(Uri.parse(snapshot.getValue().toString()));
                            startActivity(il);
                        }
                        else
                        {
                            startActivity(new Intent(Settings.this , ConfigureVoice.class));
                        }
                    }

                    // A failed or cancelled read is ignored, so the tap has no visible result.
                    @Override
                    public void onCancelled(DatabaseError error) {

                    }
                });
            }
        });

        ((Button) findViewById(R.id.btn_sett)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Settings.this, KittSettings.class));
            }
        });

        ((Button) findViewById(R.id.btn_qna)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent li = new Intent(Intent.ACTION_VIEW);
                li.setData(Uri.parse("https://www.facebook.com/example.page"));
                startActivity(li);
            }
        });

        ((Button) findViewById(R.id.btn_tutorials)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Settings.this, TSet.class));
            }
        });

        ((Button) findViewById(R.id.btn_mem)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The memory editor needs a signed-up user, which is the same email check the
                // no-ads button uses.
                if (GlobalDetails.email != null) {
                    startActivity(new Intent(Settings.this, EditMemory.class));
                } else {
                    Toast.makeText(Settings.this, "you have to sign up first", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ((Button) findViewById(R.id.btn_credits)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Settings.this, Contribution.class));
            }
        });
    }

    /** Called when the user clicks the upgrade button */
    public void onSubscribeButtonClicked() {
        // Brings screen_main back into view before the choices are computed and the panel opens.
        setWaitScreen(false);

        CharSequence[] options;
        // Shows three alternatives only for an auto-renewing subscriber, leaving out the SKU in
        // mDelaroySku. For example, a three-month subscriber gets monthly, six-month and yearly in
        // slots 0 to 2. nextDefault ends at 3 in every branch, so the three-slot array is filled
        // exactly.
        if (mSubscribedToDelaroy && mAutoRenewEnabled) {
            // Offer every period except the one the user is already subscribed to.
            options = new CharSequence[3];
            int nextDefault = 0;
            if (mDelaroySku.equals(SKU_DELAROY_MONTHLY)) {
                options[nextDefault] = getString(R.string.subscription_period_threemonth);
                mFirstChoiceSku = SKU_DELAROY_THREEMONTH;
                ++nextDefault;

                options[nextDefault] = getString(R.string.subscription_period_sixmonth);
                mSecondChoiceSku = SKU_DELAROY_SIXMONTH;
                ++nextDefault;

                options[nextDefault] = getString(R.string.subscription_period_yearly);
                mThirdChoiceSku = SKU_DELAROY_YEARLY;
                ++nextDefault;
            } else if (mDelaroySku.equals(SKU_DELAROY_THREEMONTH)) {
                options[nextDefault] = getString(R.string.subscription_period_monthly);
                mFirstChoiceSku = SKU_DELAROY_MONTHLY;
                ++nextDefault;

                options[nextDefault] = getString(R.string.subscription_period_sixmonth);
                mSecondChoiceSku = SKU_DELAROY_SIXMONTH;
                ++nextDefault;

                options[nextDefault] = getString(R.string.subscription_period_yearly);
                mThirdChoiceSku = SKU_DELAROY_YEARLY;
                ++nextDefault;
            } else if (mDelaroySku.equals(SKU_DELAROY_SIXMONTH)) {
                options[nextDefault] = getString(R.string.subscription_period_monthly);
                mFirstChoiceSku = SKU_DELAROY_MONTHLY;
                ++nextDefault;

                options[nextDefault] = getString(R.string.subscription_period_threemonth);
                mSecondChoiceSku = SKU_DELAROY_THREEMONTH;
                ++nextDefault;

                options[nextDefault] = getString(R.string.subscription_period_yearly);
                mThirdChoiceSku = SKU_DELAROY_YEARLY;
                ++nextDefault;
            }
            else {
                // Reached for any mDelaroySku that matches none of the first three constants,
                // including the yearly SKU or an empty string; it offers monthly, three-month and
                // six-month.
                options[nextDefault] = getString(R.string.subscription_period_monthly);
                mFirstChoiceSku = SKU_DELAROY_MONTHLY;
                ++nextDefault;

                options[nextDefault] = getString(R.string.subscription_period_threemonth);
                mSecondChoiceSku = SKU_DELAROY_THREEMONTH;
                ++nextDefault;

                options[nextDefault] = getString(R.string.subscription_period_sixmonth);
                mThirdChoiceSku = SKU_DELAROY_SIXMONTH;
                ++nextDefault;

            }
            // With only three choices, the fourth slot is emptied so that index 3 selects nothing.
            mFourthChoiceSku = "";
        }
        else {
            // The user does not have a subscription, so show them all available options
            options = new CharSequence[4];
            // In this branch the array index lines up with the period length, shortest first: 0 is
            // monthly and 3 is yearly.
            options[0] = getString(R.string.subscription_period_monthly);
            mFirstChoiceSku = SKU_DELAROY_MONTHLY;

            options[1] = getString(R.string.subscription_period_threemonth);
            mSecondChoiceSku = SKU_DELAROY_THREEMONTH;

            options[2] = getString(R.string.subscription_period_sixmonth);
            mThirdChoiceSku = SKU_DELAROY_SIXMONTH;

            options[3] = getString(R.string.subscription_period_yearly);
            mFourthChoiceSku = SKU_DELAROY_YEARLY;

        }

        // The panel shows all four tiles whatever choices were computed above, and its tiles
        // launch purchases directly without using the choice fields.
        openSubscriptionPanel();

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // List taps only record the SKU for the tapped index. Only the positive button starts a
        // purchase. For example, tapping index 2 and then the positive button buys
        // mThirdChoiceSku.
        if (which == 0) mSelectedSubscriptionPeriod = mFirstChoiceSku;
        else if (which == 1) mSelectedSubscriptionPeriod = mSecondChoiceSku;
        else if (which == 2) mSelectedSubscriptionPeriod = mThirdChoiceSku;
        else if (which == 3) mSelectedSubscriptionPeriod = mFourthChoiceSku;
        else if (which == DialogInterface.BUTTON_POSITIVE) {
            // subscribe button clicked
            if (TextUtils.isEmpty(mSelectedSubscriptionPeriod)) {
                // Nothing selected: fall back to the first choice.
                mSelectedSubscriptionPeriod = mFirstChoiceSku;
            }

            // Follows the same launch steps as the panel tiles, with the dialog's selection as the
            // SKU key in MainActivity.cur_se.
            MainActivity.cur_se = mSelectedSubscriptionPeriod;
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(billingHelper.subs.get(MainActivity.cur_se))
                    .build();
            billingHelper.billingClient.launchBillingFlow(Settings.this, flowParams);


            // Clears the selection and the first two choice SKUs once the flow has been launched.
            mSelectedSubscriptionPeriod = "";
            mFirstChoiceSku = "";
            mSecondChoiceSku = "";

            }
        else if (which != DialogInterface.BUTTON_NEGATIVE) {
            // There are only four options and two buttons, this should not happen
            Log.e(TAG, "Unknown button clicked in subscription dialog: " + which);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the request code, result code and intent.
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Closes the screen once the user has subscribed after clicking the upgrade button.
    public void updateUi() {
        // Both conditions are needed: an existing subscription alone does not close the screen
        // unless the user came through the no-ads tap.
        if(mSubscribedToDelaroy && clicked)
        {
            finish();
        }
    }

    // Hides or shows the main screen while waiting.
    void setWaitScreen(boolean set) {
        // true uses INVISIBLE rather than GONE, so screen_main keeps its layout space while
        // hidden.
        findViewById(R.id.screen_main).setVisibility(set ? View.INVISIBLE : View.VISIBLE);
    }

    void complain(String message) {
        // Shows the message with an "Error: " prefix in the same single-button dialog that alert
        // builds.
        alert("Error: " + message);
    }

    void alert(String message) {
        // Builds a dialog with only a neutral OK button and no listener, so tapping it just
        // dismisses the dialog.
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }
}
