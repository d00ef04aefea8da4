/*
 * Builds the home screen's list of sticker packs from two sources. The first is the sticker images
 * in the bundled asset folders, which are imported until a preference flag is set. The second is
 * the image posts fetched over Retrofit for each flair group in the application's JSON. Asset
 * folders and remote categories not yet stored go through saveStickerPack, which on a worker
 * thread writes the pack files, tray icon, pack JSON and content provider row, then adds the pack
 * to the static stickersPacks list. Each finished import, and the end of each round of remote
 * requests, calls loadStickers, which rebuilds the adapter's sections from stickersPacks and
 * starts a whitelist check whose result is posted on EventBus.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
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
import sticker.maker.cubiit.StickerCategory;
import sticker.maker.cubiit.fragments.Adapters.HomeAdapter;
import sticker.maker.cubiit.fragments.entitiy.AuthorItems;
import sticker.maker.cubiit.fragments.entitiy.CategoryItems;
import sticker.maker.cubiit.fragments.entitiy.Data;
import sticker.maker.cubiit.fragments.entitiy.EmojiesItem;
import sticker.maker.cubiit.fragments.entitiy.WhiteListItem;
import sticker.maker.utils.FileUtils;
import sticker.maker.utils.StickerPacksManager;
import sticker.maker.whatsapp_api.StickerContentProvider;
import sticker.maker.whatsapp_api.StickerPack;
import sticker.maker.whatsapp_api.WhitelistCheck;

public class NewHomeFragment extends Fragment {

    PrefManager prefManager;
    private View view;
    Retrofit retrofit;
    ProgressDialog progressDialog;
    EditText editText_query;
    Handler handler = new Handler();
    /**
     * Read once, when the fragment is constructed; prepareJsonList parses this same string on
     * every view creation.
     */
    String json = StickerApplication.getJson();
    List<StickerCategory> categories = new ArrayList<>();
    List<Node> nodeList = new ArrayList<>();
    String TAG = "NewHome_";
    /**
     * Emptied and refilled by each successful response before it is handed to getStickFromApI.
     */
    List<StickerCategory> stickerCategoryList = new ArrayList<>();
    /**
     * totalReq is the number of requests fired, sent counts those started and recive counts those
     * answered. When recive reaches totalReq, onFinish runs and resets both counters. Example:
     * with three nodes, the third response or failure, in whatever order, ends the round.
     */
    int totalReq = 0;
    int sent = 0;
    int recive = 0;
    /**
     * Counts loadStickers runs and is only logged.
     */
    int i = 0;
    /**
     * Static and synchronized, because the import threads in saveStickerPack add to it while
     * loadStickers copies it on the handler's thread.
     */
    static List<StickerPack> stickersPacks = Collections.synchronizedList(new ArrayList<>());
    private RecyclerView home_recyelr_view;
    private List<Data> dataList = new ArrayList<>();
    private List<CategoryItems> categoryItemsList = new ArrayList<>();
    private List<AuthorItems> authorItemsList = new ArrayList<>();
    private List<EmojiesItem> emojiesItems = new ArrayList<>();
    private HomeAdapter homeAdapter;
    private HomeViewModel homeViewModel;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        homeViewModel =
                new ViewModelProvider(this).get(HomeViewModel.class);
        final View root = inflater.inflate(R.layout.fragment_home, container, false);
        return root;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment; getDataFromAPIVersion builds its StickerIO service from this
        // client.
        retrofit = ApiClient.getClient();
        // One dialog shared by the whole request round: fireOnReddit shows it and onFinish
        // dismisses it.
        progressDialog = new ProgressDialog(requireContext());


    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        home_recyelr_view = view.findViewById(R.id.recylervew_home_fragment);
        editText_query = view.findViewById(R.id.editText);
        prefManager = new PrefManager(requireContext());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        home_recyelr_view.setLayoutManager(linearLayoutManager);
        homeAdapter = new HomeAdapter(view.getContext());
        home_recyelr_view.setAdapter(homeAdapter);
        progressDialog.setMessage("Loading...");
        progressDialog.setCanceledOnTouchOutside(false);
        // stickersPacks is static and shared by every instance of this fragment, so it is emptied
        // on each view creation, before the import threads add to it.
        stickersPacks.clear();
        // The asset import runs only while the flag is unset. saveStickerPack sets the flag in its
        // finally block, so a failed import also counts as done. The remote load below runs on
        // every view creation.
        if (!prefManager.getBoolean(Constants.IS_STICKER_IMPORTED)) {
            prePareList();
            getStickerfromAsset();
            Log.d("TAG1", "onViewCreated: isStickerImported");
        } else
            Log.d("TAG1", "onViewCreated: isStickerImportednot");
        prepareJsonList();

    }


    private void prepareJsonList() {
        Log.d("lee_", "prepareJsonList: " + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("Stickers");
            Log.d("lee_", "prepareJsonList: " + jsonArray.toString());
            // The fragment outlives its view, so the nodes of an earlier view are dropped first.
            nodeList.clear();
            // Gson maps each element of the Stickers array onto Node's flair and flair_array
            // fields.
            for (int i = 0; i <= jsonArray.length() - 1; i++) {
                Node node = new Gson().fromJson(jsonArray.get(i).toString(), Node.class);
                nodeList.add(node);
                Log.d("lee_", "prepareJsonList: " + node.getFlair());
                Log.d("lee_", "prepareJsonList: " + node.getFlair_array().length);
            }
            // With no nodes no request is sent, so onFinish never runs and the list is filled only
            // by the asset imports.
            if (nodeList.size() > 0)
                fireOnReddit(nodeList);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("lee_", "prepareJsonList:Error " + ex.getMessage());
            ex.printStackTrace();
        }

    }

    private void fireOnReddit(List<Node> nodeList) {
        Log.d(TAG, "fireOnReddit:node size " + nodeList.size());
        progressDialog.show();
        // Must be set before any request is enqueued, since each answer compares recive against
        // it.
        totalReq = nodeList.size();

        for (Node node :
                nodeList
        ) {
            // The node's flair is passed both as the listing to request and as fl.
            getDataFromAPIVersion(node.getFlair(), node.getFlair_array(), "", node.getFlair());
        }
    }

    private void getDataFromAPIVersion(String subReddite, String[] array, String token, String fl) {
        String flair = "flair_name:\"" + fl + "\"";

        Log.d(TAG, "getDataFromAPIVersion: " + flair);

        StickerIO api = retrofit.create(StickerIO.class);
        // The request is counted as sent before it is enqueued.
        requestListener.onRequestSend(++sent);
        Call<String> call = api.getWallpaperJsonForFlair(subReddite, "100");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // Each answered response counts toward totalReq, whether or not it succeeded.
                requestListener.onRequestRecieves(++recive);

                Log.d("lee_", "onResponse: ");

                if (response.isSuccessful() && response.body() != null) {

                    String json = response.body().toString();
                    List<Uri> url = new ArrayList<>();

                    Log.d("lee_", "onResponse: " + json);

                    try {
                        JSONObject obj = new JSONObject(json);
                        // The body must hold data.children, and each child needs a data object
                        // with link_flair_text and url. A missing key throws JSONException, which
                        // skips this response's categories but still counts the response.
                        JSONArray jsonArray = obj.getJSONObject("data").getJSONArray("children");
                        Log.d("lee_l", "onResponse:len " + jsonArray.length());
                        stickerCategoryList.clear();
                        // One StickerCategory is built per entry of the node's flair_array, even
                        // when no post matches that entry.
                        for (String s :
                                array) {
                            List<Uri> url_flair = new ArrayList<>();
                            Log.d("lee_l", "onResponse: showing : " + s);
                            // name of the last matching flair, empty when nothing matched
                            String flair_name = "";
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject c = new JSONObject(jsonArray.get(i).toString());
                                JSONObject data = c.getJSONObject("data");
                                String link_flair = data.getString("link_flair_text");
                                String imageURL = data.getString("url");

                                // Only posts whose url ends in .jpg or .png become stickers.
                                if (imageURL.endsWith(".jpg") || imageURL.endsWith(".png")) {
                                    // This is a substring test: s matches when it contains the
                                    // post's flair text. Example: s = "Funny Cats" matches
                                    // link_flair "Funny" but not "Cats Funny".
                                    if (s.contains(link_flair)) {
                                        Log.d("lee_l", "onResponse: flairname" + link_flair);
                                        url_flair.add(Uri.parse(imageURL));
                                        flair_name = link_flair;

                                    }

                                }
                            }
                            Log.d("lee_l", "onResponse:listsize " + url_flair.size() + flair_name);
                            // When nothing matched, the category has the empty name and an empty
                            // uri list.
                            stickerCategoryList.add(new StickerCategory(flair_name, url_flair));
                            Log.d("lee_l", "onResponse: afterput");

                        }


                        Log.d("lee_l", "onResponse:size " + stickerCategoryList.size());
                        // stickerCategoryList is a field shared by all responses; it is emptied
                        // above, so each response passes only its own categories.
                        getStickFromApI(stickerCategoryList, fl, "PEXA-LAB");


                    } catch (JSONException e) {
                        Log.d("lee_er", "onResponse: " + e.getMessage());
                    }

                }

                // Checked outside the success branch, so a failed or unparseable response still
                // completes the round.
                if (recive == totalReq) {
                    requestListener.onFinish();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                Log.d("lee_r", "onFailure: " + t.getMessage());
                // A failure counts as an answer, so one lost request does not keep onFinish from
                // running.
                recive++;
                if (recive == totalReq) {
                    requestListener.onFinish();
                }
            }
        });
    }


    private void loadStickers() {
        // Posted to the handler, so the rebuild runs on the looper of the thread that built the
        // fragment. This is also how the import threads can call it.
        handler.post(() -> {
                    i++;
                    Log.d(TAG, "loadStickers: " + i);

                    try {
                        Log.d(TAG, "loadStickers:sizepack " + stickersPacks.size());
                        Data data = new Data();
                        // Rebuilt from stickersPacks on each call, so a pack is listed once.
                        dataList.clear();
                        emojiesItems.clear();
                        categoryItemsList.clear();
                        authorItemsList.clear();
                        // A copy, as the import threads may still add to stickersPacks.
                        StickerPack[] packs = stickersPacks.toArray(new StickerPack[0]);
                        // Each pack gives one emoji, one category and one author item, in the
                        // order of the copy.
                        for (StickerPack stickerPack :
                                packs) {
                            emojiesItems.add(new EmojiesItem(stickerPack));
                            categoryItemsList.add(new CategoryItems(stickerPack));

                            authorItemsList.add(new AuthorItems(stickerPack));

                        }
                        data.setEmojiesItemsList(emojiesItems);
                        dataList.add(data);

                        Data authorData = new Data();
                        authorData.setAuthorItemsList(authorItemsList);
                        dataList.add(authorData);


                        Data categoryitem = new Data();
                        categoryitem.setCategoryItemsList(categoryItemsList);
                        dataList.add(categoryitem);



                        // A fourth section shares authorItemsList with the second, so both show
                        // the same authors.
                        Data data2 = new Data();
                        data2.setAuthorItemsList(authorItemsList);
                        dataList.add(data2);
                        homeAdapter.updateAdapter(dataList);
                        // Inside the lambda, this is the fragment itself; the task checks the same
                        // copied packs that were just shown.
                        new WhiteListCheckAsyncTask(this).execute(packs);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
        );

    }


    /**
     * Needs onViewCreated to have run, since editText_query is set there. Each call adds another
     * TextWatcher, so one text change posts one SearchQuery per call made.
     */
    public void onSearchFilter() {

        editText_query.setFocusableInTouchMode(true);

        try {
            editText_query.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    try {
                        // A null Editable is sent as an empty query.
                        if (s != null)
                            filter(s.toString());
                        else {
                            filter("");
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Callbacks for the request round: the two counts are only logged, and onFinish is where the
     * loaded packs get shown.
     */
    public interface RequestListener {
        public void onRequestSend(int count);

        public void onRequestRecieves(int count);

        public void onFinish();

    }

    RequestListener requestListener = new RequestListener() {
        @Override
        public void onRequestSend(int count) {
            Log.d(TAG, "onRequestSend: " + count);
        }

        @Override
        public void onRequestRecieves(int count) {
            Log.d(TAG, "onRequestRecieves: " + count);
        }

        @Override
        public void onFinish() {
            // Resets the counters so a later round starts from zero; fireOnReddit sets totalReq
            // again.
            sent = 0;
            recive = 0;
            Log.d(TAG, "onFinish: ");
            // Shows the stored packs that getStickFromApI added during the round. Packs still
            // being saved call loadStickers themselves when their threads end.
            loadStickers();
            if (progressDialog.isShowing())
                progressDialog.dismiss();

        }
    };


    /**
     * Asset folder paths; each folder becomes one pack named after the part after the slash.
     */
    private List<String> emojiPath = new ArrayList<>();

    /**
     * Appends to emojiPath without clearing it first.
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
     * One entry of the Stickers JSON: flair names the listing to fetch, and each entry of
     * flair_array yields one category.
     */
    public class Node {
        String flair;
        String[] flair_array;

        public Node(String flair, String[] flair_array) {
            this.flair = flair;
            this.flair_array = flair_array;
        }


        public String getFlair() {
            return flair;
        }

        public void setFlair(String flair) {
            this.flair = flair;
        }

        public String[] getFlair_array() {
            return flair_array;
        }

        public void setFlair_array(String[] flair_array) {
            this.flair_array = flair_array;
        }
    }

    private void getStickerfromAsset() {
        for (String path : emojiPath) {
            AssetManager manager = requireContext().getAssets();
            String[] files = new String[0];
            try {
                // list returns the names inside the folder, not full paths, so each name is joined
                // to the folder path below.
                files = manager.list(path);
                Log.d("TAG_", "startAction: path" + path);
                List<Uri> list = new ArrayList<>();
                for (int l = 0; l < files.length; l++) {
                    Log.d("list[]: ", path + "/" + files[l]);
                    // The uri is a bare asset path with no scheme and is passed on to the
                    // StickerPacksManager helpers as is.
                    list.add(makeUri(path + "/" + files[l]));

                }
                // The pack name is the second path part, e.g. "stickers/Food" gives "Food". A
                // random author is picked per folder.
                saveStickerPack(list, path.split("/")[1], getRandomAuthor());
            } catch (IOException e) {
                Log.d("de_hr", "getStickerfromAsset: " + e.getMessage());
                e.printStackTrace();
            }

        }
    }

    private void getStickFromApI(List<StickerCategory> stickerCategoryList, String flair_name, String author) {

        Log.d(TAG, "getStickFromApI: " + stickerCategoryList.size());
        // Read once before the loop, so packs that this call's own threads save are not in this
        // list.
        List<StickerPack> stored = StickerPacksManager.getStickerPacks(requireContext());
        for (StickerCategory sc : stickerCategoryList
        ) {
            Log.d(TAG, "getStickFromApI:flair " + sc.getName() + " ----size:" + sc.getListOfFlair().size());
            // A pack this listing gave on an earlier load is shown from storage, not saved again.
            StickerPack saved = null;
            for (StickerPack pack : stored)
                if (pack.name.equals(sc.getName()) && pack.publisher.equals(author)) saved = pack;
            if (saved != null) stickersPacks.add(saved);
            else saveStickerPack(sc.getListOfFlair(), sc.getName(), author);
        }
    }

    private String getRandomAuthor() {

        String[] strings = {"orin", "pexa", "kalo", "tevas", "mirel"};
        // nextInt(5) yields 0 to 4, one index per name in the array.
        int randomIndex = new Random().nextInt(5);
        Log.d("TAG1", "getRandomAuthor: " + strings[randomIndex]);
        return strings[randomIndex];
    }

    private Uri makeUri(String fileName) {
        return Uri.parse(fileName);
    }

    private void saveStickerPack(List<Uri> uris, String name, String author) {
        // Each call shows its own dialog, so importing several folders shows several dialogs at
        // once.
        ProgressDialog pd = new ProgressDialog(requireContext());
        pd.setMessage("Importing Packs...");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();
        pd.setCancelable(false);
        Log.d("de_tag", "saveStickerPack: intering"+name+uris.size());
        // The application context, as the fragment may be detached before the thread ends.
        Context context = requireContext().getApplicationContext();
        new Thread(() -> {
            int j;
            try {
                Log.d("de_tag", "saveStickerPack: start");
                // A new random identifier on each call, so saving the same folder twice makes two
                // packs.
                String packIdeintifier = "."+UUID.randomUUID();  /// special character added here.
                // The first uri is the tray image, so an empty list throws here. The catch logs it
                // and the finally block still runs.
                StickerPack stickerPack = new StickerPack(packIdeintifier, name, author, uris.get(0).toString(), "", "", "", "");

                // The stickers are saved under the pack identifier first; the tray icon path below
                // is built from the same identifier.
                stickerPack.setStickers(StickerPacksManager.saveNewPackStickerLocally(stickerPack.identifier, uris, context));
                String file_path = Constants.STICKERS_DIRECTORY_PATH + packIdeintifier;
                String tray_file_Name = FileUtils.generateRandomIdentifier() + ".png";
                StickerPacksManager.createPrebuiltStickerPackTrayIconFile(uris.get(0), Uri.parse(file_path + "/" + tray_file_Name), context);
                stickerPack.trayImageFile = tray_file_Name;
                StickerPacksManager.stickerPacksContainer.addStickerPack(stickerPack);
                // The container is written to JSON after the pack is added to it, and only then is
                // the pack registered with the content provider.
                StickerPacksManager.saveStickerPacksToJson(StickerPacksManager.stickerPacksContainer, context);
                insertStickerPackInContentProvider(stickerPack, context);
                prefManager.setBoolean(Constants.IS_STICKER_IMPORTED, true);
                j = 1;
                Log.d("de_tag", "saveStickerPack: " + j);
                // Added last, so only a pack whose saving steps all finished appears; the
                // loadStickers call in finally then includes it.
                stickersPacks.add(stickerPack);


            } catch (Exception ex) {
                Log.d("de_tag", "saveStickerPack: " + ex.getMessage());
                ex.printStackTrace();

            } finally {
                // Runs on success and on failure, so the asset import is not retried on the next
                // view creation.
                prefManager.setBoolean(Constants.IS_STICKER_IMPORTED, true);
                Log.d("de_tag", "saveStickerPack: loadato");
                // One list rebuild per finished import; the rebuild itself is posted to the
                // handler.
                loadStickers();
                pd.dismiss();
                pd.dismiss();

            }

        }).start();

    }


    private void insertStickerPackInContentProvider(StickerPack pack, Context context) {
        ContentValues contentValues = new ContentValues();
        // The whole pack is stored as Gson JSON under the stickerPack key.
        contentValues.put(
                "stickerPack",
                new Gson().toJson(pack));
        context.getContentResolver().insert(

                StickerContentProvider.AUTHORITY_URI, contentValues);
    }

    private void filter(String s) {
        Log.d("Orin", "filter: ");
        // The query is posted on the default EventBus; the filtering is left to its subscribers.
        EventBus.getDefault().post(new SearchQuery(s));
    }


    /**
     * Appends to emojiesItems and dataList without clearing them, unlike loadStickers.
     */
    private void showStickerPack(ArrayList<StickerPack> data) {
        try {
            Log.d("debug", "showStickerPack: " + data.size());
            if (data != null) {
                for (StickerPack stickerPack : data) {
                    emojiesItems.add(new EmojiesItem(stickerPack));
                }
                Data emojiesdata = new Data();
                emojiesdata.setEmojiesItemsList(emojiesItems);
                dataList.add(emojiesdata);

            }
        } catch (Exception ex) {
            Log.d("Orin", "onViewCreatedException: " + ex.getMessage());
            ex.printStackTrace();
        }
    }


    /**
     * Static, so it reaches the fragment only through the weak reference and does not keep it
     * alive.
     */
    static class WhiteListCheckAsyncTask extends AsyncTask<StickerPack, Void, List<WhiteListItem>> {
        private final WeakReference<NewHomeFragment> homeFragmentWeakReference;

        WhiteListCheckAsyncTask(NewHomeFragment fragment) {
            this.homeFragmentWeakReference = new WeakReference<>(fragment);
        }


        @Override
        protected List<WhiteListItem> doInBackground(StickerPack... stickerPacks) {

            List<WhiteListItem> items = new ArrayList<>();
            NewHomeFragment fragment = homeFragmentWeakReference.get();
            // With the fragment gone or detached there is nothing to check against; onPostExecute
            // then sees null and posts nothing.
            if (fragment == null || fragment.getContext() == null) {
                return null;
            }
            for (StickerPack stickerPack : stickerPacks
            ) {

                // One WhiteListItem per pack, pairing its identifier with whether WhitelistCheck
                // reports it as whitelisted.
                items.add(new WhiteListItem(stickerPack.identifier,
                        WhitelistCheck.isWhitelisted(fragment.requireContext(), (stickerPack.identifier))));


            }
            return items;


        }

        @Override
        protected void onPostExecute(List<WhiteListItem> whiteListItems) {


            NewHomeFragment fragment = homeFragmentWeakReference.get();
            if (fragment == null || whiteListItems == null) {
                return;
            }
            // The whole list is posted as a single EventBus event.
            EventBus.getDefault().post(whiteListItems);
        }


    }

}
