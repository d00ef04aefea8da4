/*
 * Drives the home sticker list. On a first run it imports each bundled asset folder as a pack;
 * otherwise it loads the stored packs. On every view it also fetches a remote listing whose image
 * links may become one more pack. Each import runs saveStickerPack, which stores the pack on a
 * worker thread, sets the imported flag and posts loadStickers back through the handler. Search
 * edits and whitelist results leave only as EventBus events.
 */
package sticker.maker.cubiit.fragments.home;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import sticker.maker.EventBus.SearchQuery;
import sticker.maker.R;
import sticker.maker.StickerApplication;
import sticker.maker.api.ApiClient;
import sticker.maker.api.StickerIO;
import sticker.maker.constants.Constants;
import sticker.maker.constants.PrefManager;
import sticker.maker.cubiit.fragments.Adapters.HomeAdapter;
import sticker.maker.cubiit.fragments.entitiy.AuthorItems;
import sticker.maker.cubiit.fragments.entitiy.CategoryItems;
import sticker.maker.cubiit.fragments.entitiy.Data;
import sticker.maker.cubiit.fragments.entitiy.EmojiesItem;
import sticker.maker.cubiit.fragments.entitiy.WhiteListItem;
import sticker.maker.identities.StickerPacksContainer;
import sticker.maker.utils.FileUtils;
import sticker.maker.utils.StickerPacksManager;
import sticker.maker.whatsapp_api.StickerContentProvider;
import sticker.maker.whatsapp_api.StickerPack;
import sticker.maker.whatsapp_api.WhitelistCheck;

public class HomeFragment extends Fragment {

    private HomeViewModel homeViewModel;
    private RecyclerView home_recyelr_view;
    /**
     * Static, so every instance of this fragment shares one list that outlives a single view; each
     * loadStickers call replaces it with the stored packs.
     */
    static List<StickerPack> stickersPacks = new ArrayList<>();

    PrefManager prefManager;
    EditText editText_query;
    Retrofit retrofit;
    private HomeAdapter homeAdapter;
    /**
     * Binds to the looper of the thread that constructs the fragment; import threads post through
     * it to get back to that thread.
     */
    Handler handler = new Handler();
    private View view;
    String json = StickerApplication.getJson();
    /**
     * Rebuilt from the stored packs on each loadStickers call.
     */
    private List<Data> dataList = new ArrayList<>();
    /**
     * loadStickers refills these and hands the same list objects to the sections, so clearing them
     * also empties sections that an older adapter still holds.
     */
    private List<CategoryItems> categoryItemsList= new ArrayList<>();
    private List<AuthorItems> authorItemsList= new ArrayList<>();
    private List<EmojiesItem> emojiesItems = new ArrayList<>();
    private List<String> emojiPath = new ArrayList<>();
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        homeViewModel =
                new ViewModelProvider(this).get(HomeViewModel.class);
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onViewCreated, so the client exists by the time getDataFromAPI uses
        // it.
        retrofit= ApiClient.getClient();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("json", "onViewCreated: ");
        this.view = view;
        home_recyelr_view = view.findViewById(R.id.recylervew_home_fragment);
        editText_query = view.findViewById(R.id.editText);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext());
        home_recyelr_view.setLayoutManager(linearLayoutManager);
        prefManager = new PrefManager(requireContext());
        // saveStickerPack sets this flag in its finally block, so once any import has ended, even
        // one that threw, later views take the loadStickers branch.
        boolean isStickerImported = prefManager.getBoolean(Constants.IS_STICKER_IMPORTED);
        if (!isStickerImported) {
            // On this branch the list fills in as each of the twelve folder imports ends and posts
            // loadStickers.
            prePareList();
            getStickerfromAsset();
            Log.d("TAG1", "onViewCreated: isStickerImported");
        } else {
            loadStickers();
            Log.d("TAG1", "onViewCreated: isStickerImportednot");
        }
        prepareJsonList();
        // Runs on both branches. On success it imports the listing's pack, once, and reloads.
        getDataFromAPI();


    }


    /**
     * Any parse failure is caught and logged, so this method has no effect beyond the log.
     */
    private void prepareJsonList() {
        Log.d("lee_", "prepareJsonList: "+ json);
        try {
            JSONArray jsonArray= new JSONArray(json);
            Log.d("lee_", "prepareJsonList: "+ jsonArray.toString());

            for (int i=0;i<jsonArray.length();i++){
                Log.d("lee_", "prepareJsonList: "+ jsonArray.get(i));
            }
        }catch (Exception e){

            Log.d("lee_", "prepareJsonList: ");
            e.printStackTrace();
        }

    }

    /**
     * Example: children whose data.url values end in .jpg, .gif and .png give a two-item list.
     */
    private void getDataFromAPI() {
        StickerIO stickerIO = retrofit.create(StickerIO.class);
        Call<String> call = stickerIO.getWallpaperJson("wallpapers");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.d("lee_", "onResponse: ");
                if (response.isSuccessful() && response.body() != null){
                    String res = response.body().toString();
                    List<Uri> list = new ArrayList<>();
                    Log.d("lee_", "onResponse: "+ res);
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        // Expects data.children, with each child holding a data object that has a
                        // url. A missing key throws JSONException, which skips both the import and
                        // the reload.
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("children");
                        Log.d("lee_l", "onResponse: "+ jsonArray.length());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object1 = new JSONObject(jsonArray.get(i).toString());
                            JSONObject object2 = object1.getJSONObject("data");
                            String codlink = object2.getString("url");
                            // endsWith is case-sensitive, so links ending in .JPG or .jpeg are
                            // left out.
                            if (codlink.endsWith(".jpg") || codlink.endsWith(".png")){
                                list.add(Uri.parse(codlink));
                            }
                            Log.d("lee_l", "onResponse: " + object2.getString("url"));
                        }
                        // With an empty list, the import's worker throws at get(0) and logs it,
                        // but its finally block still sets the flag and reloads.
                        getStickFromApI(list, "NOVA", "NOVA_IT");
                        // Shows the stored packs now; the import thread posts another reload when
                        // it ends.
                        loadStickers();
                    }catch (JSONException e){
                        Log.d("lee_er", "onResponse: "+ e.getMessage());
                    }
                }



            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d("lee_r", "onFailure: " + t.getMessage());
            }
        });

    }

    /**
     * Builds four sections in order: emoji, author, category, author. Each pack appears in all three
     * item lists. The adapter is then rebuilt from dataList.
     */
    private void loadStickers() {
        try {
            StickerPacksContainer stickerPacksContainer = new StickerPacksContainer("","",StickerPacksManager.getStickerPacks(requireContext()));
            stickersPacks = stickerPacksContainer.getStickerPacks();
            // This runs once per finished import and again from the API callback, so without
            // clearing, each run would append duplicates.
            dataList.clear();
            emojiesItems.clear();
            categoryItemsList.clear();
            authorItemsList.clear();

            // Example: with three stored packs, each item list holds three items, so dataList gets
            // four sections of three items each, and the two author sections share one list
            // object.
            Data data = new Data();
            for (StickerPack stickerPack : stickersPacks) {
                emojiesItems.add(new EmojiesItem(stickerPack));
                categoryItemsList.add(new CategoryItems(stickerPack));
                authorItemsList.add(new AuthorItems(stickerPack));

            }
            data.setEmojiesItemsList(emojiesItems);
            dataList.add(data);
            Data sectionData= new Data();
            sectionData.setAuthorItemsList(authorItemsList);
            dataList.add(sectionData);


             sectionData = new Data();
            sectionData.setCategoryItemsList(categoryItemsList);
            dataList.add(sectionData);


             sectionData = new Data();
            sectionData.setAuthorItemsList(authorItemsList);
            dataList.add(sectionData);


            homeAdapter = new HomeAdapter(view.getContext(), dataList);

            home_recyelr_view.setAdapter(homeAdapter);
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Must run after onViewCreated has set editText_query, since setFocusableInTouchMode runs
     * outside the try. Each call adds one more watcher, so calling it twice would post every edit
     * twice.
     */
    public void onSearchFilter() {
        editText_query.setFocusableInTouchMode(true);
        try {
            editText_query.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        if (s != null) {
                            filter(s.toString());
                        } else {
                            filter("");
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * The segment after the slash becomes each pack's name in getStickerfromAsset.
     */
    private void prePareList() {
        emojiPath.add("stickers/Animals");
        emojiPath.add("stickers/Baby");
        emojiPath.add("stickers/Celebrities");
        emojiPath.add("stickers/Emojis");
        emojiPath.add("stickers/Food");
        emojiPath.add("stickers/Funny");
        emojiPath.add("stickers/Games");
        emojiPath.add("stickers/Girls");
        emojiPath.add("stickers/Love");
        emojiPath.add("stickers/Politics");
        emojiPath.add("stickers/UrduFunny");
        emojiPath.add("stickers/UrduFunnyTwo");

    }


    /**
     * Example: a file x.png in stickers/Food becomes the scheme-less Uri stickers/Food/x.png in a
     * pack named Food. Each folder starts its own import thread, so the imports may overlap.
     */
    private void getStickerfromAsset() {

        for (String path : emojiPath ) {

            AssetManager assetManager = requireContext().getAssets();


            String[] list;
            try {
                list = assetManager.list(path);
                Log.d("TAG_", "startAction: path" + path);
                List<Uri> urilist = new ArrayList<>();

                for (int i = 0; i < list.length; i++) {
                    Log.d("list[]: ",  path + "/" + list[i]);
                    urilist.add(makeUri(path + "/" + list[i]));

                }
                // split("/")[1] takes the second segment, so each path must contain a slash.
                saveStickerPack(urilist, path.split("/")[1],getRandomAuthor());
            } catch (IOException e) {
                Log.d("de_hr", "getStickerfromAsset: "+e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches only when both name and publisher are equal; the stored packs are read again on each
     * call.
     */
    private void getStickFromApI(List<Uri> list, String packName, String team) {
        // A pack this listing gave on an earlier load is already stored and shown by loadStickers.
        for (StickerPack stored : StickerPacksManager.getStickerPacks(requireContext()))
            if (stored.name.equals(packName) && stored.publisher.equals(team)) return;
        saveStickerPack(list, packName, team);
    }

    /**
     * The bound 5 passed to nextInt must equal the array length, since it yields indexes 0 to 4,
     * one for each name.
     */
    private String getRandomAuthor() {
        String[] authorArray = {"rowan", "nova", "milo", "tariq", "hale"};
        Random random = new Random();

        int randomNumber = random.nextInt(5);

        Log.d("TAG1", "getRandomAuthor: " + authorArray[randomNumber]);
        return authorArray[randomNumber];
    }


    private Uri makeUri(String path) {
        return Uri.parse(path);
    }


    /**
     * Shows a non-cancelable spinner on the calling thread. Then, on a new thread and in this
     * order, it copies the stickers, creates the tray icon, adds the pack to the shared container,
     * saves that container as JSON and inserts the pack into the content provider.
     */
    private void saveStickerPack(List<Uri> urilist, String packName, String teamName) {
        ProgressDialog progressDialog = new ProgressDialog(requireContext());
        progressDialog.setMessage("Importing Packs...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        progressDialog.setCancelable(false);
        // The application context, as the fragment may be detached before the thread ends.
        Context context = requireContext().getApplicationContext();
        Thread thread = new Thread(() ->
        {

            try {
                // A fresh random identifier means the same source imported twice becomes two
                // packs. The identifier is appended to the directory constant with no separator
                // between them.
                String identifier = "." + UUID.randomUUID();
                // The tray image starts as the first sticker's Uri and is replaced by the
                // generated file name below; both steps need urilist to be non-empty.
                StickerPack stickerPack = new StickerPack(identifier, packName, teamName, urilist.get(0).toString(), "", "", "", "");
                stickerPack.setStickers(StickerPacksManager.saveNewPackStickerLocally(stickerPack.identifier, urilist, context));

                String directoryPath = Constants.STICKERS_DIRECTORY_PATH + identifier;
                String trayFileName = FileUtils.generateRandomIdentifier() + ".png";
                Uri uri = Uri.parse(directoryPath + "/" + trayFileName);
                StickerPacksManager.createPrebuiltStickerPackTrayIconFile(urilist.get(0), uri, context);
                stickerPack.trayImageFile = trayFileName;
                // stickerPacksContainer is static and shared by all import threads, and the whole
                // container is passed on to be saved.
                StickerPacksManager.stickerPacksContainer.addStickerPack(stickerPack);
                StickerPacksManager.saveStickerPacksToJson(StickerPacksManager.stickerPacksContainer, context);
                insertStickerPackInContentProvider(stickerPack, context);

                prefManager.setBoolean(Constants.IS_STICKER_IMPORTED, true);

                Log.d("de_tag", "saveStickerPack: " + 0);


            } catch (Exception e) {
                Log.d("de_tag", "saveStickerPack: "+e.getMessage());
                e.printStackTrace();
            } finally {
                // Set even when the import threw, so a later onViewCreated skips the asset import
                // and loads the stored packs instead.
                prefManager.setBoolean(Constants.IS_STICKER_IMPORTED, true);
                // The list is rebuilt on the main thread, which alone may change its views.
                handler.post(this::loadStickers);
                progressDialog.dismiss();
            }

        });

        thread.start();
    }

    /**
     * Serializes the whole pack with Gson under the stickerPack key and inserts it at the
     * provider's authority Uri; the returned Uri is not used.
     */
    private void insertStickerPackInContentProvider(StickerPack stickerPack, Context context) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("stickerPack", new Gson().toJson(stickerPack));
        context.getContentResolver().insert(StickerContentProvider.AUTHORITY_URI, contentValues);
    }

    /**
     * No filtering happens here: the query only leaves as a SearchQuery event on the default
     * EventBus.
     */
    private void filter(String query) {
        Log.d("Rowan", "filter: ");
        EventBus.getDefault().post(new SearchQuery(query));
    }


    /**
     * Appends to emojiesItems and dataList without clearing them and without touching the adapter;
     * a later loadStickers clears both again.
     */
    private void showStickerPack(ArrayList<StickerPack> stickerPacks) {
        try {
            Log.d("debug", "showStickerPack: " + stickerPacks.size());
            if (stickerPacks != null) {
                for (StickerPack stickerPack : stickerPacks
                ) {
                    emojiesItems.add(new EmojiesItem(stickerPack));
                }
                Data data = new Data();
                data.setEmojiesItemsList(emojiesItems);
                dataList.add(data);

            }
        } catch (Exception e) {
            Log.d("Rowan", "onViewCreatedException: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Holds the fragment only weakly, so a pending check does not keep a destroyed fragment alive.
     * doInBackground checks each given pack with WhitelistCheck, and onPostExecute, on the main
     * thread, posts the resulting list on the default EventBus.
     */
    static class WhiteListCheckAsyncTask extends AsyncTask<StickerPack, Void, List<WhiteListItem>> {
        private final WeakReference<HomeFragment> homeFragmentWeakReference;

        WhiteListCheckAsyncTask(HomeFragment homeFragment) {
            this.homeFragmentWeakReference = new WeakReference<>(homeFragment);
        }

        @Override
        protected List<WhiteListItem> doInBackground(StickerPack... stickerPackArray) {
            List<WhiteListItem> whiteListItemList = new ArrayList<>();
            final HomeFragment homeFragment = homeFragmentWeakReference.get();
            if (homeFragment == null) {
                // A cleared weak reference stays cleared, so when this returns null, onPostExecute
                // also finds null and nothing is posted.
                return null;
            }
            for (final StickerPack pack : stickerPackArray) {
                WhiteListItem item = new WhiteListItem(pack.identifier, WhitelistCheck.isWhitelisted(homeFragment.requireContext(), pack.identifier));
                whiteListItemList.add(item);
            }
            return whiteListItemList;
        }

        @Override
        protected void onPostExecute(List<WhiteListItem> result) {
            final HomeFragment homeFragment = homeFragmentWeakReference.get();
            if (homeFragment == null) {
                return;
            }
            EventBus.getDefault().post(result);

        }
    }
}
