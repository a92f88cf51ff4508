/*
 * Lists the parking places for one event type, taken from the "eventType" intent extra and the
 * shared ParkingUtils.mEvent data. onCreate sets the toolbar title, filters the places with
 * filterListBasedOnEventType and hands them to EventListRecycleAdapter. The toolbar filter button
 * opens a single-choice dialog whose pick rewrites eventType, filters again, swaps the adapter's
 * list and retitles the screen. eventType is shared by the title, the filter and the dialog's
 * checked item.
 */
package com.ixritor.event.ui;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixritor.R;
import com.ixritor.event.event_util.EventUtil;
import com.ixritor.event.model.Location;
import com.ixritor.event.model.Result;
import com.ixritor.places_util.ParkingUtils;

import java.util.ArrayList;
import java.util.List;

public class EventListViewActivity extends AppCompatActivity {

    private RecyclerView eventRecycleView;
    /**
     * Holds either an event type name or the "all" string value, which the filter treats as no
     * filter.
     */
    private String eventType;
    private EventListRecycleAdapter mRecycleAdapter;
    private Toolbar mToolbar;
    private TextView toolbar_mTitle;
    /**
     * Index of the entry checked when the dialog opens; kept between openings of the filter menu.
     */
    private int currentEventSortOrder;
    /**
     * Kept as a field so the item listener, which runs after builder.create(), can dismiss it.
     */
    AlertDialog levelDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.event_view_list_activity);
        // The extra must be present, since the filter calls equalsIgnoreCase on it.
        eventType = getIntent().getStringExtra("eventType");

        Typeface typefont = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-Regular.otf");
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar_mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        if (mToolbar != null) {
            mToolbar.setTitle("");
            toolbar_mTitle.setText(eventType);
            toolbar_mTitle.setTypeface(typefont);
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        eventRecycleView = (RecyclerView) findViewById(R.id.event_view);
        mRecycleAdapter = new EventListRecycleAdapter(this, filterListBasedOnEventType(eventType));
        eventRecycleView.setAdapter(mRecycleAdapter);
        eventRecycleView.setHasFixedSize(true);


        RecyclerView.LayoutManager llm = new LinearLayoutManager(this);
        eventRecycleView.setLayoutManager(llm);
        mRecycleAdapter.notifyDataSetChanged();

        ImageButton ibEventFilterMenu = (ImageButton) mToolbar.findViewById(R.id.ibEventFilterMenu);

        ibEventFilterMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEventMenuFilterViewClick();
            }
        });
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The up arrow closes the screen; the super call still runs for its default handling.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns a new list, empty when no event type matches.
     */
    private List<Location> filterListBasedOnEventType(String eventType) {

        List<Location> eventList = new ArrayList<>();
        // Type names are compared ignoring case, both here and in the loop.
        if (!eventType.equalsIgnoreCase(getResources().getString(R.string.all))) {
            for (Result eventObjct : ParkingUtils.mEvent.getResult()) {
                if (eventObjct.getEventType().equalsIgnoreCase(eventType)) {
                    eventList.addAll(eventObjct.getLocation());
                    // Only the first Result whose type matches contributes its locations.
                    break;
                }
            }

        } else {
            // For "all", every Result's locations are appended in order, with no removal of
            // duplicates.
            for (Result eventObjct : ParkingUtils.mEvent.getResult()) {
                eventList.addAll(eventObjct.getLocation());
            }
        }
        return eventList;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void onEventMenuFilterViewClick() {

        final List<String> eventMenuItems = new ArrayList<>();
        // The first entry is the all-events label and the event types follow, so dialog
        // indexes match this list's indexes.
        eventMenuItems.add(getResources().getString(R.string.all_events));
        eventMenuItems.addAll(EventUtil.getEventFloatingMenuItems(ParkingUtils.mEvent));
        final CharSequence[] items = new CharSequence[eventMenuItems.size()];

        // Example: with menu entries all-events label, "Concert", "Sports" and eventType "sports",
        // the checked index becomes 2; a type matching no entry leaves the previous index.
        for (int i = 0; i < eventMenuItems.size(); i++) {
            items[i] = eventMenuItems.get(i);
            if (eventType.equalsIgnoreCase(getResources().getString(R.string.all))) {
                currentEventSortOrder = 0;
            } else if (eventType.equalsIgnoreCase(eventMenuItems.get(i))) {
                currentEventSortOrder = i;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setTitle(getResources().getString(R.string.title_eventParkingFilter));
        // The dialog's index maps straight into eventMenuItems because both are built in the same
        // order.
        builder.setSingleChoiceItems(items, currentEventSortOrder, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                eventType = eventMenuItems.get(item).toString();
                // The menu's "all" entry maps to the filter's "all" value
                if (eventType.equalsIgnoreCase(getResources().getString(R.string.all_events)))
                    eventType = getResources().getString(R.string.all);
                mRecycleAdapter.updateList(filterListBasedOnEventType(eventType));
                toolbar_mTitle.setText(eventType);
                // levelDialog is always assigned before the dialog is shown, so it is set by the
                // time an item is tapped.
                levelDialog.dismiss();

            }
        });
        levelDialog = builder.create();
        levelDialog.show();
    }

}
