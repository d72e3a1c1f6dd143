/*
 * Shows and hides the app's pop-up panels, which are RelativeLayouts already in MainActivity's
 * layout. Each panel method finds its views by id on the given activity, fills in text or images,
 * attaches click listeners, and ends by calling commonOpen. Their close buttons route back to
 * commonClose. commonOpen and commonClose are the shared pair: each plays an animation and
 * switches the panel's visibility when that animation starts. Listeners are set again on every
 * call, so the latest call's data replaces any earlier one.
 */
package com.ralretec.kittvoice;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import pl.droidsonroids.gif.GifImageView;

public class PanelManager {

    /**
     * Opens the feature list panel; its close button is the only control wired here, and it hides
     * the panel through commonClose.
     */
    public static void whatCanDo(final MainActivity mn)
    {
        final RelativeLayout mbox=mn.findViewById(R.id.feature_collection_panel);
        Button exit_ma2=mn.findViewById(R.id.feature_collection_panel_close);
        Button fandt=mn.findViewById(R.id.face_and_text_feature);
        exit_ma2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PanelManager.commonClose(mn,mbox);
            }
        });
        PanelManager.commonOpen(mn,mbox);
    }
    /**
     * Fills the message box with a video's title, description and thumbnail, then opens it. url is
     * the thumbnail image address and vurl is the address opened when the thumbnail is tapped, so
     * the two must not be swapped.
     */
    public static void dailyYT(final MainActivity mn,String title,String desc,String url,String vurl)
    {
        final RelativeLayout msgbox=mn.findViewById(R.id.msg_box_1);
        Button exit_ma2=mn.findViewById(R.id.msg_box_1_close);
        TextView msg_title=mn.findViewById(R.id.msg_box_1_title);
        TextView msg_desc=mn.findViewById(R.id.msg_box_1_subtitle);
        GifImageView background=mn.findViewById(R.id.music_equalizer);
        ImageView image=mn.findViewById(R.id.msg_box_1_img);
        // The equalizer animation behind the box is hidden first, and nothing in this method shows
        // it again.
        background.setVisibility(View.INVISIBLE);
        msg_title.setText(title);
        msg_desc.setText(desc);
        Picasso.get().load(Uri.parse(url)).
                resize(800,600).centerCrop().into(image); //load the video thubnail into the image view of 800 width and 600 heigth all cropped from center
        image.setOnClickListener(new View.OnClickListener() { // when the image is clicked view the video
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with the parsed address lets the system pick an app that can show
                // it. A later call to dailyYT replaces this listener, so a tap always opens the
                // newest vurl.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(vurl));
                mn.startActivity(intent);
            }
        });
        exit_ma2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PanelManager.commonClose(mn,msgbox);
            }
        });
        PanelManager.commonOpen(mn,msgbox);
    }
    /**
     * Shows the terms panel. Reading and accepting are separate: reading only opens the policy
     * page and sets the activity's read_terms flag, while accepting stores the choice and closes
     * the panel.
     */
    public static void termsAndConditions(final MainActivity mn)
    {
        final RelativeLayout tcbox=mn.findViewById(R.id.terms_and_conditions_panel);
        Button readtc=mn.findViewById(R.id.read_terms_and_conditions);
        Button accepttc=mn.findViewById(R.id.accept_terms_and_conditions);
        readtc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag below is set right after startActivity returns, so it records that the
                // page was launched, not that it was read through.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://developer.example/privacypolicy.html"));
                mn.startActivity(intent);
                mn.read_terms=true; // after that make it true;
            }
        });
        accepttc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves "no" under the key "terms" through the editor from LocalSt; apply writes
                // in the background without blocking the click.
                LocalSt.getEd(mn).putString("terms", "no").apply();
                Toast.makeText(mn, R.string.done, Toast.LENGTH_SHORT).show();
                PanelManager.commonClose(mn,tcbox);
                // The tip playback on the activity is stopped before the wake-up sentence starts,
                // so the two do not play at once.
                mn.bonnie_tip.stop();
                KittOffLine.playRand("def",mn,null,true,0); // speak a wake up sentence
            }
        });
        PanelManager.commonOpen(mn,tcbox);
    }

    public static void systemCommands(final MainActivity mn) // show how to use system commands
    {
        final RelativeLayout mbox=mn.findViewById(R.id.common_msg_box);
        Button close=mn.findViewById(R.id.common_msg_box_close);
        Button ok=mn.findViewById(R.id.common_msg_box_ok);
        Button cancel=mn.findViewById(R.id.common_msg_box_cancel);
        TextView title=mn.findViewById(R.id.common_msg_box_title);
        TextView desc=mn.findViewById(R.id.common_msg_box_desc);
        title.setText(R.string.system_commands);
        // Each line is a spoken command pattern; the words in angle brackets mark where the user
        // says a value, such as an app name or a website.
        desc.setText("open <app_name>\n"+
                "browse <website>\n" +
                "show me the settings\n" +
                "set the alarm\n" +
                "find me about <anything>\n"+
                "i want to know about <anything>\n");
        // Close and OK both just hide the box through commonClose.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PanelManager.commonClose(mn,mbox);
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PanelManager.commonClose(mn,mbox);
            }
        });
        PanelManager.commonOpen(mn,mbox);
    }


    /*
    Following panels are more genral ad can be 
    used with just re-arranging the text
    */
    /*--For General use--*/
    public static void commonClose(MainActivity mn,final RelativeLayout msgbox)
    {
        // Plays the leaving animation. Visibility becomes GONE in onAnimationStart, the first
        // callback; the end and repeat callbacks do nothing.
        final Animation msgboxx= AnimationUtils.loadAnimation(mn,R.anim.msg_box_goes);
        msgbox.startAnimation(msgboxx);
        msgboxx.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                msgbox.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
    /**
     * Mirror of commonClose: plays the entering animation and makes the panel VISIBLE from its
     * start callback. All four panel methods above call this last, after their views are set up.
     */
    public static void commonOpen(MainActivity mn,final RelativeLayout msgbox)
    {
        final Animation msgboxk=AnimationUtils.loadAnimation(mn,R.anim.msg_box_comes);
        msgbox.startAnimation(msgboxk);
        msgboxk.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                msgbox.setVisibility(View.VISIBLE);//Make it visible when the animation starts
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
