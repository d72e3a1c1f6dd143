/*
 * Runs the assistant's network lookups and turns their results into speech and on-screen panels
 * for MainActivity. Each lookup is an AsyncTask that fetches text on a pool thread and handles it
 * in onPostExecute on the UI thread, where it calls main.speechThis and toggles the wic and ild
 * views. searchThroughWEB starts a WIKIFinder, and when the extract is long enough that task
 * starts a WIKIImage, whose image URLs go to main.initSlide. NewsFinder splits an RSS feed into
 * JSON rows shown through CustomeNewsAdapter, and CurrencyRates fills the shared
 * GlobalDetails.rates and kset and two spinners. State outlives a single lookup only through
 * GlobalDetails fields.
 */
package com.ralretec.kittvoice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds only static members and nested task classes, so it serves as a namespace for the lookups.
 */
public class AISearchings {
    /**
     * Strips filler words from the spoken query, shows the wic and ild views, and starts a
     * WIKIFinder. The spaces added around uri let its first and last words match the
     * space-delimited patterns, and trim removes those spaces again. The request goes to the
     * Wikipedia of the device locale's language code. uri is passed on unchanged as the word
     * spoken back to the user. term serves as the page title and, later, as the image search
     * prefix.
     */
    public static void searchThroughWEB(String uri,MainActivity mainActivity){
        // Filler words are removed as whole words before the lookup. For example, "is the moon"
        // becomes "moon" once "the" and then "is" are removed.
        String term=(" "+uri+" ").replace(" an "," ").replace(" a "," ").replace(" the "," ").replace(" is "," ").replace(" are "," ").trim();
        Log.w("faceeeeeeeee", "webbb");
        mainActivity.wic.setVisibility(View.VISIBLE);
        mainActivity.ild.setVisibility(View.VISIBLE);
        // These log lines show the raw lowercase term, while the real request below encodes it
        // with Uri.encode so that spaces and symbols survive in the query string.
        Log.w("faceeeeeeeee", "https://" + mainActivity.getResources().getConfiguration().locale.getLanguage() + ".wikipedia.org/w/api.php?format=json&action=query&prop=extracts&exintro&explaintext&redirects=1&titles=" + term.toLowerCase());
        Log.w("linkkkkkkkkkkkk ","https://" + mainActivity.getResources().getConfiguration().locale.getLanguage() + ".wikipedia.org/w/api.php?format=json&action=query&prop=extracts&exintro&explaintext&redirects=1&titles=" + term.toLowerCase());

        // executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run alongside other
        // AsyncTasks rather than queue behind them on the default serial executor. Uri.encode
        // turns "solar system" into "solar%20system" as the titles value. Of the two params, only
        // params[0] is read by WIKIFinder.
        new WIKIFinder(mainActivity,uri,term).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://" + mainActivity.getResources().getConfiguration().locale.getLanguage() + ".wikipedia.org/w/api.php?format=json&action=query&prop=extracts&exintro&explaintext&redirects=1&titles=" + Uri.encode(term.toLowerCase()),uri);
    }
    /**
     * Fetches a JSON reply after a one-second pause, speaks its output field with code "11", and
     * may store its cs field in GlobalDetails.cid. The URL arrives as params[0].
     */
    public static class SuperAIResult extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        MainActivity main;
        SuperAIResult(MainActivity main){this.main=main;
        }

        @Override
        protected String doInBackground(String... params) {

            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            try {
                try {
                    // Waits one second before connecting. An interrupt is only logged, and the
                    // request still goes ahead.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();

                InputStream stream = urlConnection.getInputStream();

                reader = new BufferedReader(new InputStreamReader(stream));

                StringBuffer buffer = new StringBuffer();
                String line = "";

                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");


                }
                return buffer.toString();




            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A null body skips all handling, so wic and ild stay as they were.
            if (result != null){

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // get throws JSONException when output is missing, and the catch then hides
                    // wic. The reply is spoken before cs is read, so a reply with output but no cs
                    // is still spoken.
                    String speak_this = jsonObject.get("output").toString();
                    main.speechThis(speak_this,"11");
                    // cid is overwritten only when it already holds a value; while it is null, the
                    // cs field is ignored.
                    if (GlobalDetails.cid!=null)
                        GlobalDetails.cid=jsonObject.get("cs").toString();

                    // ild is hidden only after a full parse; on any exception it stays visible.
                    main.ild.setVisibility(View.GONE);

                } catch (Exception e) {
                    main.wic.setVisibility(View.GONE);
                    e.printStackTrace();
                }

            }

        }


    }
    /**
     * Renders each news JSONObject, keyed title, link, description and author, as a custom_news
     * row with a read button. jr is the same list handed to the ArrayAdapter superclass, so
     * position indexes both.
     */
    static class CustomeNewsAdapter extends ArrayAdapter{
        MainActivity context;
        ArrayList<JSONObject>jr;
        public CustomeNewsAdapter(MainActivity context,ArrayList<JSONObject>jr){
            super(context,R.layout.custom_news,jr);
            this.context=context;
            this.jr=jr;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
             View customView = inflater.inflate(R.layout.custom_news , null);
            TextView n_title=customView.findViewById(R.id.n_title);
            TextView n_url=customView.findViewById(R.id.n_description);
            TextView n_auther=customView.findViewById(R.id.n_auther);
            final ImageView n_img =customView.findViewById(R.id.n_img);
            Button read_this = customView.findViewById(R.id.read_this);
            // position is final, so each click handler reads the row it was created for.
            read_this.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // When RKV is false, the item is read aloud, and the description and
                        // author parts are dropped when their value prints as "null". Otherwise
                        // the link is opened through ACTION_VIEW. A missing key throws
                        // JSONException, which is logged, and the click then does nothing.
                        if (!GlobalDetails.RKV) {
                            context.speechThis(context.getString(R.string.of_course) + " " + GlobalDetails.myname + ". " + context.getString(R.string.ai_s_12) + " " + jr.get(position).get("title") + "." + (jr.get(position).get("description").toString().equals("null") ? "" : " " + context.getString(R.string.ai_s_13) + " " + jr.get(position).get("description")) + ". " + (jr.get(position).get("author").toString().equals("null") ? "" : context.getString(R.string.ai_s_14) + " " + jr.get(position).get("author")) + ". " + context.getString(R.string.ai_s_15) + " " + GlobalDetails.myname + ".", null);
                        }
                        else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jr.get(position).get("link").toString()));
                           context.startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            final ProgressBar iml =customView.findViewById(R.id.iml);
            try {
                // get throws on a missing key, so this debug log sits in its own try and cannot
                // stop the row from being built.
                Log.w("dataaaaaa",jr.get(position).get("title")+" &&&&&& "+jr.get(position).get("author")+" &&&&&& "+jr.get(position).get("link"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // A value that prints as "null" leaves the layout's default text in place. A
                // missing key throws instead, and the catch writes the no_title string followed by
                // the exception text.
                if (!jr.get(position).get("title").toString().equals("null"))
                    n_title.setText(jr.get(position).get("title").toString());
            } catch (Exception e) {
                e.printStackTrace();
                n_title.setText(context.getString(R.string.no_title) +" "+e.toString());
            }
            try {
                // A missing author key shows the no_author string instead.
                if (!jr.get(position).get("author").toString().equals("null"))
                    n_auther.setText(jr.get(position).get("author").toString());
            } catch (Exception e) {
                n_auther.setText(R.string.no_author);
            }
            try {


                // In rows built by NewsFinder this field holds the pubDate text, so the
                // description view shows the publication date.
                if (!jr.get(position).get("description").toString().equals("null"))
                    n_url.setText(jr.get(position).get("description").toString());
            } catch (Exception e) {
                n_url.setText(R.string.no_description);
            }
            try {
               // Loads the bundled kitt_icn drawable, scaled and cropped to fill n_img. The
               // progress bar is hidden on success, error or a thrown exception, and the image
               // view is also hidden in the last two cases.
               Picasso.get().load(R.drawable.kitt_icn)
                        .fit()
                        .centerCrop().into(n_img, new Callback() {
                    @Override
                    public void onSuccess() {
                        iml.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        iml.setVisibility(View.GONE);
                        n_img.setVisibility(View.GONE);
                    }
                });
            }
            catch (Exception e){
                iml.setVisibility(View.GONE);
                n_img.setVisibility(View.GONE);
            }

            return customView;
        }
    }
    /**
     * Fetches an RSS feed through Ion and lists its items in a dialog. doInBackground only starts
     * Ion's asynchronous request and returns null at once, so onPostExecute receives nothing. All
     * parsing, speech and the dialog happen in Ion's completion callback.
     */
    public static class NewsFinder extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        MainActivity main;
        NewsFinder(MainActivity main){this.main=main;
        }

        @Override
        protected String doInBackground(String... params) {
            Log.w("htmlllllll","getting news");
            try {
               Ion.with(main)
                        .load("https://news.google.com/rss?hl=en-US&gl=US&ceid=US:en")
                        .asString()
                        .setCallback(new FutureCallback<String>() {
                            @Override
                            public void onCompleted(Exception e, String result) {
                                try {
                                    Log.w("ressssss ",""+result);
                                    if (result != null&&!result.isEmpty()) {

                                        XmlPullParserFactory pullParserFactory;
                                        pullParserFactory = XmlPullParserFactory.newInstance();
                                        pullParserFactory.setNamespaceAware(true);
                                        XmlPullParser parser = pullParserFactory.newPullParser();
                                        String xx = result.replace("&","&amp;");
                                        parser.setInput(new StringReader(xx));
                                        ArrayList<JSONObject>jr = new ArrayList<>();
                                        // Items are cut from the raw feed text by splitting on
                                        // "<item>". The first chunk holds everything before the
                                        // first item, which is why counting starts at k=1.
                                        String[]items = result.split("<item>");
                                        int k=1;
                                        // the first chunk is the channel header, items start from the second one
                                        for (String i :items){if (k>1){
                                            Log.w("items  "+k,i);

                                            JSONObject j = new JSONObject();
                                            // Each field is the text between the first opening and
                                            // closing tag in the chunk, for example "<title>Rain
                                            // due</title>" gives "Rain due". A chunk without the
                                            // tag makes split return one element, so index 1
                                            // throws. The outer catch then speaks ai_s_11 and no
                                            // dialog appears.
                                            j.put("title",i.split("<title>")[1].split("</title>")[0]);
                                            j.put("link",i.split("<link>")[1].split("</link>")[0]);
                                            j.put("description",i.split("<pubDate>")[1].split("</pubDate>")[0]);
                                            // Author is the text after the last ">" before
                                            // "</source>". For example, '<source url="u">Daily
                                            // Post</source>' leaves '<source url="u">Daily Post',
                                            // and the last piece is "Daily Post".
                                            String []ndata = i.split("</source>")[0].split(Pattern.quote(">"));
                                            j.put("author",ndata[ndata.length-1]);
                                            jr.add(j);

                                        }

                                            k++;
                                        }



                                        // The spoken count is jr.size(), one per chunk after the
                                        // first. A feed with 30 item tags gives 30.
                                        String txt =main.getString(R.string.ok)+" "+GlobalDetails.myname+". "+main.getString(R.string.ai_s_6)+" "+jr.size()+" "+main.getString(R.string.ai_s_7)+" . "+main.getString(R.string.ai_s_8);

                                        main.speechThis(txt,null);
                                        // The dialog is built on main, the activity, with the
                                        // news_panel list showing the rows through
                                        // CustomeNewsAdapter.
                                        AlertDialog.Builder dialog = new AlertDialog.Builder(main);
                                        LayoutInflater inflater = (LayoutInflater) main.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
                                        View customView = inflater.inflate(R.layout.news_panel , null);
                                        ListView lv = customView.findViewById(R.id.n_list);


                                        CustomeNewsAdapter adapter = new CustomeNewsAdapter(main, jr);
                                        lv.setAdapter(adapter);
                                        dialog.setView(customView);
                                        dialog.show();



                                    }
                                    else {
                                        // An empty or null result, including a failed load, speaks
                                        // ai_s_10.
                                        main.speechThis(main.getString(R.string.ai_s_10),null);
                                    }
                                } catch (Exception e1) {
                                    main.speechThis(main.getString(R.string.ai_s_11),null);
                                    e1.printStackTrace();
                                }
                            }
                        });


            } catch (Exception e) {
                e.printStackTrace();

            }

            // Returns before the Ion request finishes, so this value carries no news.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }


    }
    /**
     * Fetches a JSON list of image entries after a one-second pause and hands their URLs to
     * main.initSlide.
     */
    public static class WIKIImage extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        MainActivity main;
        String word="";
        WIKIImage(MainActivity main,String word){this.main=main;
        this.word=word;
        }

        @Override
        protected String doInBackground(String... params) {

            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            try {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();

                InputStream stream = urlConnection.getInputStream();

                reader = new BufferedReader(new InputStreamReader(stream));

                StringBuffer buffer = new StringBuffer();
                String line = "";

                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");


                }
                return buffer.toString();




            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null){

                try {
                    JSONObject jsonObject = new JSONObject(result);



                    // The query object is re-parsed from its string form before allimages is read.
                    // A missing key or an entry without url throws, and the catch hides wic.
                    JSONArray aifrom = new JSONObject(jsonObject.get("query").toString()).getJSONArray("allimages");
                    LinkedHashMap<String,String > links = new LinkedHashMap<>();

                    Log.w("pggggggggg",""+aifrom);
                    for (int i=0;i<aifrom.length();i++) {
                        Log.w("linkkkkkkkkkkkkkk",aifrom.getJSONObject(i).getString("url"));
                        // Keys are "hello " plus the index, so every key is unique and the
                        // LinkedHashMap keeps the API's order. For example, three images give the
                        // keys "hello 0", "hello 1" and "hello 2".
                        links.put("hello "+i,aifrom.getJSONObject(i).getString("url"));

                    }
                    // wic is shown and ild hidden only after initSlide has received the links.
                    main.initSlide(links);
                    main.wic.setVisibility(View.VISIBLE);
                    main.ild.setVisibility(View.GONE);


                } catch (Exception e) {
                    main.wic.setVisibility(View.GONE);
                    e.printStackTrace();
                }

            }

        }


    }

    /**
     * Fetches an intro extract for the term and either speaks it or speaks a fallback. word is the
     * user's original phrase, used in spoken replies. term is the filler-stripped form, reused as
     * the image search prefix.
     */
    public static class WIKIFinder extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        MainActivity main;
        String word = "";
        String term="";

        WIKIFinder(MainActivity main, String word,String term) {
            this.main = main;
            this.word = word;
            this.term=term;
        }

        @Override
        protected String doInBackground(String... params) {

            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            try {
                Log.w("faceeeeeeeee","1111");
                URL url = new URL(params[0]);
                Log.w("faceeeeeeeee",params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();

                InputStream stream = urlConnection.getInputStream();

                reader = new BufferedReader(new InputStreamReader(stream));

                StringBuffer buffer = new StringBuffer();
                String line = "";

                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");


                }
                return buffer.toString();




            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null){

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // pages is keyed by page id, and only the first key is used. With no keys,
                    // finalKey stays empty and getJSONObject throws JSONException, as it does when
                    // extract is absent. Both cases lead to the not-found reply below.
                    JSONObject jrs = new JSONObject(jsonObject.get("query").toString()).getJSONObject("pages");
                    Iterator<String> iterator = jrs.keys();
                    String finalKey = "";
                    if(iterator.hasNext()){
                        finalKey = iterator.next();
                    }
                    String f = jrs.getJSONObject(finalKey).getString("extract");



                    Log.w("faceeeeeeeee",""+jrs);

                    String speak_this="";
                    // An extract shorter than 200 characters gets the ai_s_1/ai_s_2 reply instead
                    // of being read. For example, a 150-character extract takes this branch, while
                    // one of 200 or more is read aloud.
                    if (f.length()<200){
                        speak_this=GlobalDetails.myname+". "+main.getString(R.string.ai_s_1)+" "+word+". "+main.getString(R.string.ai_s_2);
                        main.speechThis(speak_this,"11");
                    }
                    else {
                        // The image lookup runs in parallel with the speech. It always queries the
                        // English wiki, while the extract request uses the locale's language.
                        new WIKIImage(main, word).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://en.wikipedia.org/w/api.php?action=query&format=json&list=allimages&aifrom=" + Uri.encode(this.term), word);

                        String[] openers = {"Wait ", "Hold on ", "Alright ", "Just a second ", "Got it ","Hang on a second ",main.getString(R.string.ok)};
                        // The opener index comes from GlobalDetails.getRand(0, 5), so which of the
                        // seven openers can appear depends on that method's bounds. The extract is
                        // spoken between ai_s_3 and ai_s_4.
                        speak_this=openers[GlobalDetails.getRand(0, 5)] +" "+GlobalDetails.myname+". "+main.getString(R.string.ai_s_3)+" , " + f + ". " +main.getString(R.string.ai_s_4)+" "+GlobalDetails.myname+".";
                        main.speechThis(speak_this,null);
                    }


                } catch (JSONException e) {


                    // A JSON failure speaks the not-found message with code "10". It names word,
                    // or "it" when word is empty.
                    main.speechThis( "" + GlobalDetails.myname + ". " +main.getString(R.string.ai_s_5)+" " + ((word.isEmpty()) ? "it" : word), "10");
                }

            }
            else{


                    // A null body from a failed fetch gets the same reply as a parse failure.
                    main.speechThis("" + GlobalDetails.myname + ". "+main.getString(R.string.ai_s_5)+" " + ((word.isEmpty()) ? "it" : word), "10");



            }

        }


    }

    /**
     * Fetches a JSON rates table and merges it into GlobalDetails.rates and kset. It then fills
     * both spinners from kset, restores the saved choices and shows the rates' time in title. The
     * constructor shows a "start" toast, so the task has to be built on a thread with a Looper,
     * such as the UI thread.
     */
    public static  class CurrencyRates extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        Spinner tc,fc;
        TextView title;

        MainActivity main;



        CurrencyRates(MainActivity main, Spinner tc, Spinner fc, TextView title){
            Toast.makeText(main, "start", Toast.LENGTH_SHORT).show();

            this.main=main;
            this.tc=tc;
            this.fc=fc;
            this.title=title;
        }

        @Override
        protected String doInBackground(String... params) {


            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();

                InputStream stream = urlConnection.getInputStream();

                reader = new BufferedReader(new InputStreamReader(stream));

                StringBuffer buffer = new StringBuffer();
                String line = "";

                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");


                }
                return buffer.toString();




            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                if(result!=null) {
                    JSONObject jsonObject = new JSONObject(result);
                    long time = jsonObject.getLong("timestamp");
                    JSONObject urs = jsonObject.getJSONObject("rates");
                    Iterator<String> keys = urs.keys();
                    // rates and kset are created together on first use and then reused. Later
                    // calls therefore add or overwrite rates, and codes absent from a newer reply
                    // are kept.
                    if (GlobalDetails.rates == null) {
                        GlobalDetails.rates = new TreeMap<>();
                        GlobalDetails.kset = new TreeSet<>();
                    }
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // put replaces the rate of an existing code. The TreeSet ignores a code it
                        // already holds and keeps all codes in sorted order.
                        GlobalDetails.rates.put(key, urs.getDouble(key));
                        GlobalDetails.kset.add(key);
                    }
                    // Both spinners list kset in the same sorted order that the selection loop
                    // below walks.
                    tc.setAdapter(new ArrayAdapter(main, android.R.layout.simple_list_item_1, GlobalDetails.kset.toArray()));
                    fc.setAdapter(new ArrayAdapter(main, android.R.layout.simple_list_item_1, GlobalDetails.kset.toArray()));

                    // The saved codes are read from LocalSt's preferences: rate_1 is matched
                    // against fc and rate_2 against tc.
                    String fc_code=LocalSt.getSP(main).getString("rate_1",null);
                    String tc_code=LocalSt.getSP(main).getString("rate_2",null);
                    if (fc_code!=null||tc_code!=null){
                        try {
                            int x=0;
                            // Index x mirrors the adapter's positions. For example, with kset
                            // {EUR, GBP, USD} and rate_1 set to GBP, fc selects 1. A code that is
                            // not in kset leaves its spinner at the default, and any error here is
                            // swallowed.
                            for (Object o:GlobalDetails.kset.toArray()){
                                if (o.toString().equals(fc_code)){
                                    fc.setSelection(x);
                                }
                                if (o.toString().equals(tc_code)){
                                    tc.setSelection(x);
                                }
                                x++;
                            }
                        }
                        catch (Exception er){

                        }

                    }
                    // timestamp is read as seconds and multiplied by 1000 for Date's milliseconds,
                    // so 1,000 becomes 1,000,000. hh with aaa gives a 12-hour clock with an AM/PM
                    // marker, formatted in the device's default locale and time zone. The text is
                    // kept in last_ct for later use.
                    GlobalDetails.last_ct = "Currency rates\nat " + new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aaa").format(new Date(time * 1000));
                    title.setText(GlobalDetails.last_ct);

                }
                else {
                    // A null body, from a failed fetch, speaks cant_read_currency.
                    main.speechThis(GlobalDetails.myname + ". " + main.getString(R.string.cant_read_currency), null);
                }
            } catch (JSONException e) {
                // Malformed JSON, or a missing timestamp or rates key, speaks cant_read_currency_2
                // and leaves the spinners and title unchanged.
                main.speechThis(GlobalDetails.myname + ". " + main.getString(R.string.cant_read_currency_2), null);
            }
        }


    }

}
