/*
 * Shows a paged list of complexes that match the date, time and tag from the starting intent, and
 * opens the rent screen for a tapped entry. request() raises page and queries with those values, a
 * fixed end time of 23:59 and the page number. It stores each page's JSON under a key built from
 * all four values and reads that key back on failure or when offline. loadData() creates the
 * adapter for page 1 and appends later pages to the shared Util.complexMemories list. A trailing
 * null entry marks that more pages exist, and the adapter's loadMoreData callback turns it into
 * the next request(). errorData() steps page back so the same page is requested again.
 */
package com.example.ligup.ligup.ui.modules.complexes.complexes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.ligup.ligup.R;
import com.example.ligup.ligup.models.entities.headers.ComplexHeader;
import com.example.ligup.ligup.models.entities.objects.ComplexEntry;
import com.example.ligup.ligup.remote.ConnectionService;
import com.example.ligup.ligup.ui.modules.complexes.complexes.rent.ComplexRentActivity;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ComplexComplexesActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    private Button reloadButton;
    private View noDataView;

    private ComplexComplexesAdapter listAdapter;
    private RecyclerView listView;

    /**
     * Incremented before every request, so the first call sends page=1. It goes back down by one
     * when a request fails with no cached copy, so the same page is requested again.
     */
    private int page = 0;
    /**
     * date, time and tagId come from the intent extras, go into the query and are forwarded
     * unchanged to the rent screen.
     */
    private String date = "";
    private String time = "";
    private String tagId = "";
    private String complexId = "";

    /**
     * loadMoreData checks this flag, so a request already in flight blocks a second one from
     * starting.
     */
    public boolean isLoadingData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complex_complexes);

        // Each extra is read only if it is present. A missing one stays an empty string and goes
        // into the query empty.
        if(getIntent().hasExtra("time")) {
            time = getIntent().getStringExtra("time");
        }
        if(getIntent().hasExtra("date")) {
            date = getIntent().getStringExtra("date");
        }
        if(getIntent().hasExtra("tagId")) {
            tagId = getIntent().getStringExtra("tagId");
        }

        progressBar = (ProgressBar) findViewById(R.id.progress);
        reloadButton = (Button) findViewById(R.id.reloadButton);
        noDataView =  findViewById(R.id.noDataTextView);

        listView = (RecyclerView) findViewById(R.id.listView);
        listView.setHasFixedSize(true);
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        listView.setLayoutManager(manager);


        Button backButton = (Button) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if(Util.getModuleStatus("complex" ,this, "Lista de complejos",(TextView) noDataView)) {
            request();
        }

    }

    public void request(){

        isLoadingData = true;

        page ++;
        // Only the first page hides the list and shows the full-screen progress bar. Later pages
        // load while the current list stays visible.
        if(page == 1){
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        }

        RestAdapter restAdapter = new RestAdapter
                .Builder()
                .setEndpoint(Constants.endpoint)
                .setRequestInterceptor(Util.requestInterceptor)
                .build();
        final ConnectionService service = restAdapter.create(ConnectionService.class);

        if(Util.isNetworkConnected(this)){
            System.out.println("?date=" + date
                    + "&tag_id=" + tagId
                    + "&start_time=" + time
                    + "&end_time=23:59");
            // The query string is appended as one argument. For example, the second page of a
            // search sends "?date=D&tag_id=T&start_time=S&end_time=23:59&page=2".
            service.getComplex(
                    "application/json",
                    "?date=" + date
                    + "&tag_id=" + tagId
                    + "&start_time=" + time
                    + "&end_time=23:59"
                    + "&page=" +page,
                    new Callback<ComplexHeader>() {
                        @Override
                        public void success(ComplexHeader complexHeader, Response response) {
                            if(ComplexComplexesActivity.this != null) {
                                isLoadingData = false;
                                SharedPreferences.Editor editor = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).edit();
                                String jsonData = complexHeader.serialize();
                                // The key joins a prefix, date, time, tag and page with colons, so
                                // every page of every search is stored separately. Page 2 never
                                // overwrites page 1.
                                editor.putString("complexFind" + ":" + date + ":" + time + ":" + tagId + ":" + page, jsonData);
                                editor.apply();
                            }
                            loadData(complexHeader);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if(ComplexComplexesActivity.this != null){
                                isLoadingData = false;
                                // The same key as the write, so a failure replays only the stored
                                // copy of this exact page and search.
                                String jsonData = getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).getString("complexFind" + ":" + date + ":" + time + ":" + tagId + ":" + page, null);
                                if(jsonData!= null){
                                    ComplexHeader tempComplexHeader = ComplexHeader.create(jsonData);
                                    loadData(tempComplexHeader);
                                }else{
                                    errorData(error);
                                }
                            }
                        }
                    });
        }else{
            isLoadingData = false;
            String jsonData = this.getSharedPreferences("ligup.preferences", Context.MODE_PRIVATE).getString("complexFind" + ":" + date + ":" + time + ":" + tagId + ":" + page, null);
            if(jsonData != null){
                ComplexHeader tempComplexHeader = ComplexHeader.create(jsonData);
                loadData(tempComplexHeader);
            }else{
                errorData(null);
            }
        }
    }

    private void loadData(final ComplexHeader complexHeader){
        progressBar.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        // Page 1 builds a fresh adapter and shows the no-data view when the result is empty.
        if(page == 1) {
            if(complexHeader.getData().size() < 1){
                noDataView.setVisibility(View.VISIBLE);
            }
            final List<ComplexEntry> complexMemories = complexHeader.getData();

            // The first page's list is stored in Util.complexMemories and handed to the adapter,
            // so later pages append to that shared list.
            Util.complexMemories = complexMemories;
            listAdapter = new ComplexComplexesAdapter(complexMemories);
            listAdapter.setContext(this);
            listView.setAdapter(listAdapter);

            listAdapter.setOnClickItemListener(new ComplexComplexesAdapter.OnClickItemListener() {
                @Override
                public void loadMoreData() {
                    if (!isLoadingData) {
                        request();
                    }
                }

                @Override
                public void click(int position) {
                    // A tap acts only if the "general.customers.view" status check passes. The
                    // entry is handed over through Util.complexEntry, and the search values go as
                    // extras.
                    if(Util.getModuleStatus("general.customers.view", ComplexComplexesActivity.this, "Vista de clientes",(TextView) noDataView)) {
                        Util.complexEntry = complexMemories.get(position);
                        Intent intent = new Intent().setClass(ComplexComplexesActivity.this, ComplexRentActivity.class);
                        intent.putExtra("time",time);
                        intent.putExtra("date",date);
                        intent.putExtra("tagId",tagId);
                        startActivity(intent);
                    }
                }
            });
        }else{
            List<ComplexEntry> complexMemories = complexHeader.getData();
            // Removes the null marker that the previous page appended, then adds the new entries.
            // For example, 10 entries plus the marker make 11; page 2 drops the marker to 10, adds
            // 10 to reach 20, and a new marker follows if more pages remain.
            Util.complexMemories.remove(Util.complexMemories.size() - 1);
            Util.complexMemories.addAll(complexMemories);
            listAdapter.setComplexMemories(Util.complexMemories);
            listAdapter.notifyDataSetChanged();
        }
        // A null marker is appended while getTotal() and getTo() differ. For example, a total of
        // 25 with to 10 adds the marker, while a total of 25 with to 25 adds none.
        if(!complexHeader.getTotal().equals(complexHeader.getTo())){
            Util.complexMemories.add(null);
        }
    }

    private void errorData(RetrofitError error){
        // page is decremented so the next request asks for the failed page again. The reload
        // button appears only when the first page failed (page back at 0); a failure on a later
        // page keeps the list and shows just the alert.
        page --;
        if(!this.isFinishing()) {
            progressBar.setVisibility(View.GONE);
            reloadButton.setVisibility(page == 0 ? View.VISIBLE : View.GONE);

            new AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setMessage("Error al intentar contactar con el servidor, verifique su conexión a internet.")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

            // request() increments page again, so reload retries the page that failed.
            reloadButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    request();
                }
            });
        }
    }
}
