/*
 * Settings screen for language, intro flag, news channel, alarm-stream volume, sign-in by email
 * and verification code, nickname and username changes, logout and account deletion. Choices are
 * kept in the preferences from LocalSt under "ln", "intro", "news", "uname" and "email", and
 * mirrored in GlobalDetails statics. A non-null GlobalDetails.email means signed in, and it gates
 * the nickname, username, logout and delete actions. Every database read is a single-value
 * listener under the GlobalDetails.server node, so results arrive later in callbacks that update
 * the statics, the preferences and the screen. Delete calls logout, and logout signs out through a
 * Google API client before clearing the stored email and username.
 */
package com.ralretec.kittvoice;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class KittSettings extends AppCompatActivity {

    /**
     * Last username known to be saved. The change button compares the field against it to skip
     * unchanged names, and writes it back into the field when the chosen name is taken.
     */
    String currentUsername;
    Switch intro;
    Spinner nset;
    /**
     * Stays false until the spinner's first selection callback, which the spinner raises by itself
     * after the adapter and selection are set. Skipping that first call keeps loading from
     * overwriting the stored "news" source with the first channel.
     */
    boolean setn = false;

    /**
     * Swaps the locale in the app's resource configuration and saves the code under "ln". Views
     * already on screen keep their text, which is why the user is asked to restart. Only "en"
     * touches GlobalDetails.eng, setting it to true; other codes leave it as it was.
     */
    public void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        if(lang.equals("en")){
            GlobalDetails.eng = true;
        }
        LocalSt.getEd(KittSettings.this).putString("ln",lang).apply();
        Toast.makeText(KittSettings.this, R.string.restart_app, Toast.LENGTH_LONG).show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kitt_settings);
        intro = findViewById(R.id.intro);
        final RelativeLayout signUpPanel = findViewById(R.id.verification_panel);
        SharedPreferences sp = LocalSt.getSP(KittSettings.this);
        final SharedPreferences.Editor ed = LocalSt.getEd(KittSettings.this);
        final EditText un = findViewById(R.id.uname);
        final EditText nn = findViewById(R.id.n_name);

            Button b = findViewById(R.id.lng);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(KittSettings.this);
                    builder.setTitle(R.string.select_a_lang);
                    // The index the user taps picks the switch case below, so this order must
                    // match it, e.g. index 3 "русский" maps to "ru".
                    String[] languages = {"English", "Español", "Deutsche", "русский","italiano","français","Ελληνικά","Português"};
                    builder.setItems(languages, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case 0:
                                    setLocale("en");
                                    break;
                                case 1:
                                    setLocale("es");
                                    break;
                                case 2:
                                    setLocale("de");
                                    break;
                                case 3:
                                    setLocale("ru");
                                    break;
                                case 4:
                                    setLocale("it");
                                    break;
                                case 5:
                                    setLocale("fr");
                                    break;
                                case 6:
                                    setLocale("el");
                                    break;
                                case 7:
                                    setLocale("pt");
                                    break;
                            }
                        }
                    });
                    // The dialog cannot be dismissed by back or outside taps, so it closes only
                    // when a language is chosen.
                    builder.setCancelable(false);
                    builder.show();
                }
            });



        // Prefills the nickname from memory and the username from preferences; with no stored
        // "uname" the field starts empty.
        nn.setText(GlobalDetails.myname);

        SharedPreferences spp = LocalSt.getSP(KittSettings.this);

        currentUsername = spp.getString("uname", "");
        un.setText(currentUsername);

        findViewById(R.id.log_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out only makes sense for a signed-in user; otherwise the user is told to
                // sign in.
                if (GlobalDetails.email != null) {
                    logout();
                } else {
                    Toast.makeText(KittSettings.this, R.string.have_to_sign, Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.delete_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion asks for confirmation first; the negative button does nothing but close
                // the dialog.
                if (GlobalDetails.email != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(KittSettings.this);
                    builder.setTitle(R.string.delete_account);
                    builder.setMessage(R.string.delete_ur_data_desc);
                    builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteAccount();
                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                } else {
                    Toast.makeText(KittSettings.this, R.string.have_to_sign, Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.un_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The nickname is kept in memory even when not signed in; it reaches the server
                // only in the branch below.
                GlobalDetails.myname = nn.getText().toString();

                if (GlobalDetails.email != null) {

                    ServerSide.fdb
                            .child(GlobalDetails.server)
                            .child("users")
                            .child(GlobalDetails.email)
                            .child("nick_name")
                            .setValue(nn.getText().toString());

                    // Username flow: an unchanged name does nothing, then the length and character
                    // rules are checked, then the server is asked whether any user already holds
                    // the name, and only then is it written.
                    final String s = un.getText().toString();
                    if (!s.equals(currentUsername)) {
                        // Accepts 3 to 14 characters, e.g. "ab" (2) or a 15-character name shows
                        // char_restrict while "abc" passes on to the character check.
                        if (s.length() > 2 && s.length() < 15) {
                            // A name such as "abc!" fails here and shows cant_have.
                            if (usernameIsOk(s)) {
                                // Queries all users whose "uname" child equals the new name; any
                                // match means the name is taken.
                                ServerSide.fdb
                                        .child(GlobalDetails.server)
                                        .child("users")
                                        .orderByChild("uname")
                                        .equalTo(s)
                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                // No user holds the name, so it is written under
                                                // this user's node and also stored locally so the
                                                // next comparison uses it.
                                                if (!dataSnapshot.exists()) {
                                                    ServerSide.fdb
                                                            .child(GlobalDetails.server)
                                                            .child("users")
                                                            .child(GlobalDetails.email)
                                                            .child("uname")
                                                            .setValue(s);
                                                    currentUsername = s;
                                                    LocalSt.getEd(KittSettings.this).putString("uname", currentUsername).apply();
                                                    Toast.makeText(KittSettings.this, R.string.done, Toast.LENGTH_SHORT).show();
                                                } else {
                                                    // Puts the last saved name back into the field so it
                                                    // shows what is really stored.
                                                    un.setText(currentUsername);
                                                    Toast.makeText(KittSettings.this, R.string.username_taken, Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                            // On a failed query nothing is written and no message
                                            // is shown.
                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                            }
                                        });

                            } else {
                                Toast.makeText(KittSettings.this, R.string.cant_have, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(KittSettings.this, R.string.char_restrict, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(KittSettings.this, R.string.have_to_sign, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A missing "intro" key counts as "ok", so the switch starts checked on a fresh install.
        if (sp.getString("intro", "ok").equals("ok")) {
            intro.setChecked(true);
        } else {
            intro.setChecked(false);
        }

        intro.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The switch state is saved immediately on each toggle as "ok" or "no", the
                    // same strings read above.
                    ed.putString("intro", "ok").apply();
                } else {
                    ed.putString("intro", "no").apply();
                }
            }
        });



        nset = findViewById(R.id.news_set);

        // Fills the spinner from the server; until that answer arrives the spinner has no items.
        loadNS();




        SeekBar sB = findViewById(R.id.kitt_voice);
        final AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        sB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is used unchanged as the alarm-stream volume index, e.g. progress 5
                // sets index 5; FLAG_SHOW_UI makes the system volume panel appear while sliding.
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, progress, AudioManager.FLAG_SHOW_UI);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        Button signup = findViewById(R.id.signup);
        final EditText em = findViewById(R.id.email);
        final EditText vc = findViewById(R.id.vcode);

        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both email and code must be non-empty before the server is contacted.
                if(!em.getText().toString().isEmpty() && !vc.getText().toString().isEmpty()){
                    Toast.makeText(KittSettings.this, R.string.wait_a_sec, Toast.LENGTH_SHORT).show();

                    // Reads the single "vcode" node, which holds one "code" and one "email" child;
                    // the typed pair must match both.
                    ServerSide.fdb
                            .child(GlobalDetails.server)
                            .child("vcode")
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // When the node does not exist nothing happens and no message
                                    // is shown.
                                    if(dataSnapshot.exists()){
                                        HashMap codes = (HashMap) dataSnapshot.getValue();
                                        if(codes.get("code").toString().equals(vc.getText().toString()) && codes.get("email").toString().equals(em.getText().toString())){
                                            GlobalDetails.email = em.getText().toString().replace(".","_");
                                            if(GlobalDetails.email != null){
                                                if(GlobalDetails.email != null){



                                                    // Loads the saved nickname asynchronously;
                                                    // GlobalDetails.myname changes only when the answer
                                                    // arrives and the node exists, so the field on this
                                                    // screen is not refreshed.
                                                    ServerSide.fdb
                                                            .child(GlobalDetails.server)
                                                            .child("users")
                                                            .child(GlobalDetails.email)
                                                            .child("nick_name")
                                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                                    if (dataSnapshot.exists()) {
                                                                        GlobalDetails.myname = dataSnapshot.getValue().toString();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onCancelled(DatabaseError databaseError) {

                                                                }
                                                            });



                                                }
                                                // Swaps the image shown in MainActivity.sup to the
                                                // cht_icn drawable to reflect the signed-in state.
                                                MainActivity.sup.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.cht_icn));
                                                Toast.makeText(KittSettings.this, R.string.sign_up_ok, Toast.LENGTH_SHORT).show();
                                                // Persisting the key form lets a later launch
                                                // restore the signed-in state.
                                                LocalSt.getEd(KittSettings.this).putString("email",GlobalDetails.email).apply();
                                                final DatabaseReference child = ServerSide.fdb
                                                        .child(GlobalDetails.server)
                                                        .child("users")
                                                        .child(GlobalDetails.email);
                                                // Decides between a first sign-in and a returning
                                                // user by whether the user node exists.
                                                child.addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                        if(!dataSnapshot.exists()){
                                                            // A new user gets a username of the email key's
                                                            // local part plus minutes and seconds ("mmss"), e.g.
                                                            // "jo@x_com" at 12:07:45 gives "jo0745"; the raw
                                                            // typed email is also stored.
                                                            String timeStamp = new SimpleDateFormat("mmss").format(new Date());
                                                            child.child("uname").setValue(GlobalDetails.email.split("@")[0]+timeStamp);
                                                            child.child("email").setValue(em.getText().toString());
                                                            GlobalDetails.user_name = GlobalDetails.email.split("@")[0]+timeStamp;
                                                            LocalSt.getEd(KittSettings.this).putString("uname",GlobalDetails.email.split("@")[0]+timeStamp).apply();
                                                        }else{
                                                            // For a returning user the existing "uname" child is
                                                            // read and becomes the current username in memory
                                                            // and preferences.
                                                            HashMap uname = (HashMap) dataSnapshot.getValue();
                                                            GlobalDetails.user_name = uname.get("uname").toString();
                                                            LocalSt.getEd(KittSettings.this).putString("uname",GlobalDetails.user_name).apply();
                                                            Toast.makeText(KittSettings.this, R.string.welcome_back, Toast.LENGTH_SHORT).show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {

                                                    }
                                                });



                                            }else{
                                                Toast.makeText(KittSettings.this, R.string.error_sin, Toast.LENGTH_SHORT).show();
                                            }
                                        }else{
                                            Toast.makeText(KittSettings.this, R.string.invalid_code, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    // A failed read of the code node shows the sign-in error.
                                    Toast.makeText(KittSettings.this, R.string.error_sin, Toast.LENGTH_SHORT).show();
                                }
                            });

                }else{
                    // This message is a literal string rather than a resource, so it is not
                    // translated by the language switch.
                    Toast.makeText(KittSettings.this, "Empty fields", Toast.LENGTH_SHORT).show();
                }

            }
        });


    }


    /**
     * Removes the whole users node for the current email key. Only on success is the user told it
     * is done and logged out; on failure the error is shown and the user stays signed in. Without
     * a signed-in email it does nothing.
     */
    public void deleteAccount() {
        if (GlobalDetails.email != null) {
            ServerSide.fdb
                    .child(GlobalDetails.server)
                    .child("users")
                    .child(GlobalDetails.email)
                    .removeValue()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (!task.isSuccessful()) {
                                Toast.makeText(KittSettings.this, R.string.error, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Toast.makeText(KittSettings.this, R.string.done, Toast.LENGTH_SHORT).show();
                            logout();
                        }
                    });
        }
    }

    /**
     * True when every character passes Character.isLetterOrDigit, which includes non-Latin
     * letters, e.g. "José1" passes and "jo_se" fails. An empty string returns true, but the caller
     * already requires at least three characters.
     */
    private boolean usernameIsOk(String s) {
        char[] chars = s.toCharArray();
        for (char c : chars) {
            if (!Character.isLetterOrDigit(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads "news_cannels" once and shows each child's map as a spinner row. The rows follow
     * HashMap value order, not the database order. Each map is expected to carry "source", "name"
     * and "img". When the node is missing, the spinner stays empty and no listener is set.
     */
    private void loadNS() {
        ServerSide.fdb
                .child(GlobalDetails.server)
                .child("news_cannels")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            HashMap<String, HashMap> news_cannels = (HashMap<String, HashMap>) dataSnapshot.getValue();
                            final ArrayList<HashMap> nse = new ArrayList<>();
                            for (HashMap n : news_cannels.values()) {
                                nse.add(n);
                            }
                            NewsAdapt newsAdapt = new NewsAdapt(nse);
                            nset.setAdapter(newsAdapt);
                            nset.setSelection(0);
                            nset.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    if(setn) {
                                        // The chosen channel's "source" is saved to preferences
                                        // and to GlobalDetails.news; the first, automatic callback
                                        // is skipped by setn.
                                        LocalSt.getEd(KittSettings.this).putString("news", nse.get(position).get("source").toString()).apply();
                                        GlobalDetails.news = nse.get(position).get("source").toString();
                                    }
                                    setn = true;
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Spinner adapter over the channel maps. The closed view and the drop-down rows are built the
     * same way: a fresh custom_nws row with the channel name and an image loaded by Picasso from
     * the "img" URL.
     */
    class NewsAdapt extends ArrayAdapter {
        ArrayList<HashMap> data;

        NewsAdapt(ArrayList<HashMap> arr) {
            // The text view id is given to the base adapter, but both overrides below build their
            // rows themselves.
            super(KittSettings.this, R.layout.custom_nws, R.id.n_name, arr);
            this.data = arr;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every call, with no parent attached, so each row gets its
            // own image request.
            View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_nws, null, false);
            ImageView i = v.findViewById(R.id.n_img);
            TextView n = v.findViewById(R.id.n_name);
            n.setText(data.get(position).get("name").toString());
            ProgressBar pb = v.findViewById(R.id.img_ld);
            // Picasso loads the image asynchronously; the progress bar is hidden only on success
            // and stays visible if loading fails.
            Picasso.get().load(Uri.parse(data.get(position).get("img").toString())).into(i, new Callback() {
                @Override
                public void onSuccess() {
                    pb.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onError(Exception e) {

                }
            });
            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Same row construction as getView, used for the open drop-down list.
            View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_nws, null, false);
            ImageView i = v.findViewById(R.id.n_img);
            TextView n = v.findViewById(R.id.n_name);
            n.setText(data.get(position).get("name").toString());
            ProgressBar pb = v.findViewById(R.id.img_ld);
            Picasso.get().load(Uri.parse(data.get(position).get("img").toString())).into(i, new Callback() {
                @Override
                public void onSuccess() {
                    pb.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onError(Exception e) {

                }
            });
            return v;
        }
    }


   // Google stuff

    private GoogleApiClient mGoogleApiClient;

    /**
     * Builds a fresh Google API client each time. Any earlier client is released from auto-manage
     * first, because an activity can auto-manage only one client with the default id. Auto-manage
     * ties connecting to the activity lifecycle, so no explicit connect call is needed. Sign-out
     * runs once connected; if the connection fails, the empty handler leaves local sign-in state
     * untouched.
     */
    private void logout() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        if (mGoogleApiClient != null) mGoogleApiClient.stopAutoManage(KittSettings.this);
        mGoogleApiClient = new GoogleApiClient.Builder(KittSettings.this)
                .enableAutoManage(KittSettings.this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                    }
                })
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                            @Override
                            public void onResult(@NonNull Status status) {
                                // Local state is cleared whatever the returned status, so the app
                                // treats the user as signed out even if the Google sign-out itself
                                // failed.
                                GlobalDetails.email = null;
                                GlobalDetails.user_name = null;
                                LocalSt.getEd(KittSettings.this).remove("email").apply();
                                LocalSt.getEd(KittSettings.this).remove("uname").apply();
                                Toast.makeText(KittSettings.this, R.string.restart_app, Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                }).addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();



    }



}
