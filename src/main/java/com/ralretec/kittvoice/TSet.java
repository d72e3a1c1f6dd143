/*
 * Shows a list of tutorial videos read once from the database under the current server's "tut"
 * node. Each row shows a title and a thumbnail that loads in the background, and tapping the
 * thumbnail opens the video page through an ACTION_VIEW intent. onCreate binds the list and calls
 * loadTutorials. That method attaches an adapter backed by the shared tutorials list before the
 * read finishes, then fills the list and notifies the adapter when the data arrives.
 */
package com.ralretec.kittvoice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class TSet extends AppCompatActivity {
    ListView tset;
    /**
     * Each entry holds the video id at index 0 and the title at index 1. The adapter reads this
     * list directly, so additions appear only after notifyDataSetChanged.
     */
    ArrayList<String[]> tutorials=new ArrayList<>();
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tset);
         tset=findViewById(R.id.t_set);
        loadTutorials();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // The fullscreen flags are set again each time the window regains focus, so the layout
        // returns to fullscreen after a dialog or another app gives focus back.
        if(hasFocus)
        { getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN); }}

    private void loadTutorials() {
        // Passing tutorials to the superclass makes the row count follow that list's size.
        class tadap extends ArrayAdapter
        { public tadap(){
            super(TSet.this, R.layout.custome_tut_item,tutorials);
        }
           public View getView(int position,View cnv,ViewGroup p){
               View vu=getLayoutInflater().inflate(R.layout.custome_tut_item,null);
               final String[]tut=tutorials.get(position);
               final ImageView thumbnail=vu.findViewById(R.id.tut_img);
               TextView title=vu.findViewById(R.id.tut_title);
               title.setText(tut[1]);
               thumbnail.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       Intent tSet=new Intent(Intent.ACTION_VIEW);
                       // The id at index 0 is placed after the watch query parameter, so an id
                       // "abc" opens the watch page for abc.
                       tSet.setData(Uri.parse("https://www.youtube.com/watch?v="+tut[0]));
                       startActivity(tSet);
                   }
               });
               final ProgressBar progressBar=vu.findViewById(R.id.tut_load);
               // The thumbnail address is built from the same id. Both callbacks hide the spinner,
               // so it disappears whether the image loads or fails.
               Picasso.get().load(Uri.parse("https://img.youtube.com/vi/"+tut[0]+"/0.jpg")).into(thumbnail, new Callback() {
                   @Override
                   public void onSuccess() {
                       progressBar.setVisibility(View.INVISIBLE);

                   }

                   @Override
                   public void onError(Exception e) {
                       progressBar.setVisibility(View.INVISIBLE);

                   }
               });
              

               return vu;
           }
        };
        // The adapter is attached while the list is still empty, and rows appear once the database
        // callback calls notifyDataSetChanged.
        final tadap ad=new tadap();
tset.setAdapter(ad);
        //fire data
        ServerSide.fdb.child(GlobalDetails.server).child("tut").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing "tut" node leaves the list empty.
                if (snapshot.exists())
                {

                    // Each child under "tut" is read as a map of fields; the child keys themselves
                    // are ignored, and row order follows the map's iteration order.
                    HashMap<String,HashMap>tutToks=(HashMap)snapshot.getValue();
                    for(HashMap tt1:(Collection<HashMap>)tutToks.values())
                    {
                        // The "img" field is used as the video id for both the watch link and the
                        // thumbnail.
                        tutorials.add(new String[]{(String)tt1.get("img"),(String)tt1.get("title")});
                    }
                    ad.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }
}
