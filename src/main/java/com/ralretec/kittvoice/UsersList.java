/*
 * Lists the users stored under the server's "users" node, filters them by search text, and on a
 * tap offers to start a live talk. loadAll reads the node once and fills usersByName, a map from
 * uid to that user's fields with an added "uid" entry. It also fills two parallel lists: nset
 * holds the names the list shows, and nids holds the matching uids, so a tapped position is looked
 * up in nids to find the user. Non-VIP users first have their counter under "talk_atempts"
 * checked. Confirming a talk opens K2K and writes an invitation onto the other user's record.
 */
package com.ralretec.kittvoice;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class UsersList extends AppCompatActivity {
    ListView usersList;
    /**
     * The two lists stay parallel: index i of nset is the display name of the uid at index i of
     * nids. Both are cleared and refilled together by loadAll and by the search filter.
     */
    ArrayList<String> nset, nids;
    /**
     * Despite the name, this map is keyed by uid. It holds only users that have a "uname", and
     * each value map carries an added "uid" entry.
     */
    HashMap<String, HashMap>usersByName;
    private ArrayAdapter usetad;
    ProgressBar loadingBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_list);
        final EditText text = findViewById(R.id.ser);
        loadingBar=findViewById(R.id.ld_users);
        nset = new ArrayList<>();
        nids = new ArrayList<>();
        usersList = findViewById(R.id.users_list);
        // Non-VIP users see a header that mentions the attempt limit.
        if(!GlobalDetails.vip_user)
        {
            ((TextView)findViewById(R.id.tlk_with)).setText("Choose someone to talk with\n(for non vip's has 10 attempts for each an every week");
        }
        // The keyboard stays hidden on entry even though the search field is on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        usersByName=new HashMap<>();
        // The read runs in the background. The adapter its callback notifies is created further
        // down in this method.
        loadAll();
        usersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                // A null email is treated as not logged in, and only a toast is shown.
                if (GlobalDetails.email != null) {
                    if(!GlobalDetails.vip_user){
                        // The counter is read once for each tap. This code only reads it and never
                        // increments it.
                        ServerSide.fdb.child(GlobalDetails.server).child("talk_atempts").child(GlobalDetails.email).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                // When no counter exists for this email, no limit applies, and the
                                // confirmation is offered directly.
                                if(!snapshot.exists())
                                {
                                    // The position indexes nids, which matches the currently
                                    // filtered rows, so the right user is found even after a
                                    // search.
                                    final HashMap dets = usersByName.get(nids.get(position));
                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(UsersList.this);
                                    dialogBuilder.setTitle("want to talk?");
                                    dialogBuilder.setIcon(R.drawable.kitt_icn);
                                    dialogBuilder.setMessage("You want to talk with this kitt(" + dets.get("uname") + ")?");
                                    // Confirming opens K2K with the chosen uid as "kitt_id". It
                                    // also sets the target's "inv_notific" to the sender's name,
                                    // the invitation text, a "@@@@" separator and the sender's
                                    // email, replacing any earlier value.
                                    dialogBuilder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //start k 2 k live with this user
                                            startActivity(new Intent(UsersList.this, K2K.class).putExtra("kitt_id", "" + dets.get("uid").toString()));
                                            //send notification for k 2 k invitaion
                                            ServerSide.fdb.child(GlobalDetails.server).child("users").child(dets.get("uid").toString()).child("inv_notific").setValue(GlobalDetails.user_name + " invites you to talk live as kitt@@@@" + GlobalDetails.email);
                                        }
                                    });
                                    // A null listener means "not now" only dismisses the dialog.
                                    dialogBuilder.setNegativeButton("not now", null);
                                    dialogBuilder.show();
                                }
                            else{
                                // The stored value is parsed from its string form. A value of 9
                                // still allows a talk, while 10 or more shows the VIP prompt.
                                if(Integer.parseInt(snapshot.getValue().toString())>9) //10
                                {
                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(UsersList.this);
                                    dialogBuilder.setTitle("Vip required");
                                    dialogBuilder.setIcon(R.drawable.vip_im);
                                    dialogBuilder.setMessage("Your free 10 attempts set is now over for this week. Get a vip account to talk unlimited");
                                    dialogBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The only button leads to Settings, and no talk is
                                            // started from this branch.
                                            startActivity(new Intent(UsersList.this, Settings.class));
                                        }
                                    });
                                    dialogBuilder.show();
                                }
                                else {
                                    // Below the limit, the same confirmation as the no-counter
                                    // case is offered.
                                    final HashMap dets = usersByName.get(nids.get(position));
                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(UsersList.this);
                                    dialogBuilder.setTitle("want to talk?");
                                    dialogBuilder.setIcon(R.drawable.kitt_icn);
                                    dialogBuilder.setMessage("You want to talk with this kitt(" + dets.get("uname") + ")?");
                                    dialogBuilder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //start k 2 k live with this user
                                            startActivity(new Intent(UsersList.this, K2K.class).putExtra("kitt_id", "" + dets.get("uid").toString()));
                                            //send notification for k 2 k invitaion
                                            ServerSide.fdb.child(GlobalDetails.server).child("users").child(dets.get("uid").toString()).child("inv_notific").setValue(GlobalDetails.user_name + " invites you to talk live as kitt@@@@" + GlobalDetails.email);
                                        }
                                    });
                                    dialogBuilder.setNegativeButton("not now", null);
                                    dialogBuilder.show();
                                }
                            }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
                }else {
                        // VIP users skip the counter check and go straight to the confirmation.
                        final HashMap dets = usersByName.get(nids.get(position));
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(UsersList.this);
                        dialogBuilder.setTitle("want to talk?");
                        dialogBuilder.setIcon(R.drawable.kitt_icn);
                        dialogBuilder.setMessage("You want to talk with this kitt(" + dets.get("uname") + ")?");
                        dialogBuilder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //start k 2 k live with this user
                                startActivity(new Intent(UsersList.this, K2K.class).putExtra("kitt_id", "" + dets.get("uid").toString()));
                                //send notification for k 2 k invitaion
                                ServerSide.fdb.child(GlobalDetails.server).child("users").child(dets.get("uid").toString()).child("inv_notific").setValue(GlobalDetails.user_name + " invites you to talk live as kitt@@@@" + GlobalDetails.email);
                            }
                        });
                        dialogBuilder.setNegativeButton("not now", null);
                        dialogBuilder.show();
                    }} else {
                        Toast.makeText(UsersList.this, "First you have to log", Toast.LENGTH_SHORT).show();
                    }
                }
        });
        // The adapter wraps nset itself, so clearing and adding to nset and then notifying
        // refreshes the rows.
        usetad = new ArrayAdapter(UsersList.this, android.R.layout.simple_list_item_1, nset);
        usersList.setAdapter(usetad);
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit rebuilds both lists from the full usersByName map using a
                // case-sensitive substring match. For example, "ki" matches "kitt1" but not
                // "Kitt1". Empty text matches every user, because every string contains "".
                nset.clear();
                nids.clear();
                // Rows follow the map's key order, which can differ from the order loadAll
                // produced.
                for (String uid : usersByName.keySet()) {
                    String nUsr = "" + usersByName.get(uid).get("uname");
                    if (nUsr.contains(s.toString())) {
                        nset.add(nUsr);
                        nids.add(uid);
                    }
                }
                usetad.notifyDataSetChanged();

            }
        });

    }
    private void loadAll() {
        ServerSide.fdb.child(GlobalDetails.server).child("users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The node's value arrives as a map from uid to a map of that user's fields.
                HashMap<String,HashMap>users= (HashMap) snapshot.getValue();
                nset.clear();
                nids.clear();
                for(String uid:(Set<String>)users.keySet())
                { HashMap nUser=users.get(uid);
                    // Users without a "uname" are logged and left out of both the list and
                    // usersByName.
                    if(nUser.get("uname")!=null) {
                        // The uid is stored inside the user's map so that the click handlers can
                        // read it back as dets.get("uid").
                        nUser.put("uid",uid);
                        nset.add("" + nUser.get("uname"));
                        nids.add(uid);
                        usersByName.put(uid, nUser);
                    }else{
                        Log.w("wewewewe",nUser+"");
                    }
                }
                usetad.notifyDataSetChanged();
            // The loading spinner is hidden once the first list has been filled.
            loadingBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }
}
