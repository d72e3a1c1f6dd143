/*
 * Screen for a live session between this user and another user. The other user's id arrives as the
 * kitt_id extra and is stored in GlobalDetails.os_kitt. The two sides handshake through Realtime
 * Database nodes under users. The side opened with a set extra writes set on the other user's
 * node. The side that is waiting sees set appear under its own node, deletes it and enables
 * talking. Once a session starts, each value written to this user's os_kitt node is spoken through
 * MainActivity.main. For non-VIP users, an attempt counter is incremented whenever a session
 * starts.
 */
package com.ralretec.kittvoice;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import pl.droidsonroids.gif.GifImageView;

public class K2K extends AppCompatActivity {
    /**
     * Static handle to the running screen, assigned at the end of onCreate. onDestroy clears it
     * only if it still points at this instance, so the handle of a newer screen is not wiped.
     */
    public static K2K k2k;
    public GifImageView kitt,talk;
    public TextView cntst;
    /**
     * Gates speaking of incoming messages. It stays false until the handshake completes on either
     * path.
     */
    boolean start;
    /**
     * Kept so that onDestroy can detach exactly these listener objects.
     */
    ValueEventListener setL, msgL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_k2_k);
        // A set extra means this screen starts the session, so it does not wait for the other
        // side.
        GlobalDetails.os_kitt=getIntent().getStringExtra("kitt_id"); String s=getIntent().getStringExtra("set");
        cntst=findViewById(R.id.cnt_stat);
        kitt=findViewById(R.id.kitt_face);
        talk=findViewById(R.id.talk);
        talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speech input is delegated to the shared MainActivity instance.
                MainActivity.main.promptSpeechInput("5");
            }
        });
        if (s!=null) {
            cntst.setText("Talk with " + GlobalDetails.os_kitt);
            // This write under the other user's node is what the other user's own listen()
            // callback reacts to.
            ServerSide.fdb.child(GlobalDetails.server).child("users").child(GlobalDetails.os_kitt).child("set").setValue("ok");
            start=true;
            findViewById(R.id.wait).setVisibility(View.INVISIBLE);
            talk.setVisibility(View.VISIBLE);
            // Each started session counts as one attempt for a non-VIP user.
            if (!GlobalDetails.vip_user) updateTime();
        }
        // Registered on both paths, so an initiating screen also receives messages and can react
        // to a later set written for it.
        listen();
        k2k=this;
    }
    private void listen(){
        setL = ServerSide.fdb.child(GlobalDetails.server).child("users").child(GlobalDetails.email).child("set").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    // The node is removed at once so that a later set write triggers the listener
                    // again. The removal fires this listener with a snapshot that does not exist,
                    // and the exists check ignores it.
                    ServerSide.fdb.child(GlobalDetails.server).child("users").child(GlobalDetails.email).child("set").removeValue();
                    Toast.makeText(K2K.this, "Kitt is here", Toast.LENGTH_SHORT).show();
                    cntst.setText("Talk with "+GlobalDetails.os_kitt);
                    findViewById(R.id.wait).setVisibility(View.INVISIBLE);
                    talk.setVisibility(View.VISIBLE);
                    start=true;
                    if (!GlobalDetails.vip_user) updateTime();
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        msgL = ServerSide.fdb.child(GlobalDetails.server).child("users").child(GlobalDetails.email).child("os_kitt").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
               // A message that arrives before start is true is not spoken and is not saved for
               // later.
               if(dataSnapshot.exists()&&start){
                   MainActivity.main.speechThis(dataSnapshot.getValue().toString(),null);
               }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The incoming message node is cleared only when the screen is left with the back button;
        // leaving it any other way leaves the node as it is.
        ServerSide.fdb.child(GlobalDetails.server).child("users").child(GlobalDetails.email).child("os_kitt").removeValue();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ServerSide.fdb.child(GlobalDetails.server).child("users").child(GlobalDetails.email).child("set").removeEventListener(setL);
        ServerSide.fdb.child(GlobalDetails.server).child("users").child(GlobalDetails.email).child("os_kitt").removeEventListener(msgL);
        if (k2k == this) k2k = null;
    }

    private void updateTime(){
        ServerSide.fdb.child(GlobalDetails.server).child("talk_atempts").child(GlobalDetails.email).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    // The stored value is parsed as an integer whether it was saved as text or as
                    // a number. For example, a stored 3 becomes 4, and the toast reports 6
                    // attempts left, which is 10 minus 4.
                    ServerSide.fdb.child(GlobalDetails.server).child("talk_atempts").child(GlobalDetails.email).setValue(Integer.parseInt(dataSnapshot.getValue().toString())+1);
                    Toast.makeText(K2K.this, "" + (10 - (Integer.parseInt(dataSnapshot.getValue().toString())+1)) + " attempts left for this week", Toast.LENGTH_SHORT).show();
                }
                else {
                    // The first attempt stores "1" as text, and the branch above parses that text
                    // on the next read.
                    ServerSide.fdb.child(GlobalDetails.server).child("talk_atempts").child(GlobalDetails.email).setValue("1");
                    Toast.makeText(K2K.this,  "9 attempts left for this week", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
}
