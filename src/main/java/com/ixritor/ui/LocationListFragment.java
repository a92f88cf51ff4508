/*
 * Displays a list of location entries in a RecyclerView and lets the user reorder it through a
 * single-choice dialog. The view starts from a copy of the inherited globalList; when the fragment
 * resumes with a stored server response and last coordinates, the inherited ParserTask reparses it
 * and updateUIAfterParsing swaps the result into a fresh adapter. The sort dialog writes
 * currentSortOrder and calls updateListAsSorted, which hands the adapter either mLocationList or a
 * sorted copy, so the stored list keeps its parsed order. showLocations reads coordinates from a
 * cursor into ParkingUtils.searchedPosition and then starts a new search.
 */
package com.ixritor.ui;

import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.ixritor.R;
import com.ixritor.adapter.RecycleViewAdapter;
import com.ixritor.connection.RequestServer;
import com.ixritor.places_util.LocationObject;
import com.ixritor.places_util.ParkingUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocationListFragment extends BaseFragment {
    private View rootView;
    Typeface tf;
    RecyclerView locationRecycleView;
    /**
     * Backing list for the adapter; onCreateView refills it from globalList and
     * updateUIAfterParsing replaces the reference with the parsed list.
     */
    List<LocationObject> mLocationList = new ArrayList<LocationObject>();;
    RecycleViewAdapter recycleViewAdapter;
    RelativeLayout rl_top;   
    TextView tv_location_list_top; 
    AlertDialog levelDialog;
    /**
     * Index of the last chosen sort item; 0 keeps the parsed order, and the dialog opens with this
     * item checked.
     */
    private int currentSortOrder = 0;

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_location_list,
                container, false);
        
        locationRecycleView = (RecyclerView) rootView.findViewById(R.id.lv_home_list);
        tv_location_list_top=(TextView) rootView.findViewById(R.id.tv_location_list_top);
        rl_top=(RelativeLayout) rootView.findViewById(R.id.rl_top);
        
        // The field outlives the view, so without clearing, a recreated view would append
        // globalList a second time.
        if (!mLocationList.isEmpty()) {
            mLocationList.clear();
        }
        mLocationList.addAll(globalList);
        
        locationRecycleView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        locationRecycleView.setLayoutManager(llm);
        recycleViewAdapter = new RecycleViewAdapter(getActivity(), mLocationList);

        locationRecycleView.setAdapter(recycleViewAdapter);
        recycleViewAdapter.notifyDataSetChanged();
        // Typeface.createFromAsset throws if this font file is missing from the app's assets.
        tf = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/SourceSansPro-Regular.otf");
       
        tv_location_list_top.setTypeface(tf);
        
        rootView.findViewById(R.id.ll_filter).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onFilterViewClick();
            }
        });
        
       rootView.findViewById(R.id.iv_toggle).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        
       // Tapping anywhere on the top bar behaves like the toggle icon and goes back through the
       // activity.
       rootView.findViewById(R.id.rl_top).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reparses only with a stored response and both last coordinates set; a zero latitude or
        // longitude, as before any search, skips the refresh. The place count restarts at 0 for
        // the new pass.
        if (mServerResponse != null && mLastLongitude != 0 && mLastLatitude != 0) {
            isParsing = true;
            numberOfPlaces = 0;
            ParserTask mParsertask = new ParserTask();
            mParsertask.execute(mServerResponse);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
  

    @Override
    protected void updateUIAfterParsing(List<LocationObject> list) {
        // A null list is stored as well, but then the adapter is left unchanged.
        mLocationList = list;
        if (mLocationList != null) {
            if (recycleViewAdapter != null && mLocationList != null) {
                recycleViewAdapter.updateList(mLocationList);
                // After the old adapter is updated, a new adapter over the same list is set, so
                // the RecyclerView rebinds every row.
                recycleViewAdapter = new RecycleViewAdapter(getActivity(),
                        mLocationList);
                locationRecycleView.setAdapter(recycleViewAdapter);
                recycleViewAdapter.notifyDataSetChanged();
            } else {
                recycleViewAdapter = new RecycleViewAdapter(getActivity(),
                        mLocationList);
                locationRecycleView.setAdapter(recycleViewAdapter);
            }
        }
    }

    /**
     * Columns 1 and 2 are read as latitude and longitude strings; a non-numeric value makes
     * parseDouble throw NumberFormatException out of this method.
     */
    public void showLocations(Cursor c) {
        
        // the last row of the cursor wins
        while (c.moveToNext()) {
            ParkingUtils.searchedPosition = null;
            ParkingUtils.searchedPosition = new LatLng(
                    Double.parseDouble(c.getString(1)),
                    Double.parseDouble(c.getString(2)));
        }
        // With an empty cursor the loop never runs, so any position left from an earlier call is
        // kept and searched again.
        if (ParkingUtils.searchedPosition != null) {
            requestParkingSearch();
        }
    }
    
    private void onFilterViewClick() {
        // The three labels map to indexes 0 to 2, which are passed straight to updateListAsSorted
        // as the order code.
        CharSequence[] items = {" Relevance ", " Available slots ", " Distance "};
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setTitle("Select your preference");
        // levelDialog is read inside this listener; it is assigned before show, so it is set by
        // the time the user taps an item.
        builder.setSingleChoiceItems(items, currentSortOrder, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Stored before sorting so that reopening the dialog checks this item.
                currentSortOrder = item;
                switch (item) {
                case 0:
                    updateListAsSorted(item);
                    break;
                case 1:
                    updateListAsSorted(item);
                    break;
                case 2:
                    updateListAsSorted(item);
                    break;
                case 3:
                    updateListAsSorted(item);                
                    break;
                    
                default:
                    break;
                }
                levelDialog.dismiss();
            }
        });
        levelDialog = builder.create();
        levelDialog.show();
    }
    
    /**
     * Orders 1 to 4 sort and 0 shows the server's order; any other value does nothing. Each case
     * sorts and shows a fresh copy of mLocationList, and exceptions are printed rather than thrown.
     */
    private void updateListAsSorted(int order){
       try{ 
           
        switch (order) {
        case 0:
            // Passes the stored list itself, restoring the order it had after parsing.
            recycleViewAdapter.updateList(mLocationList);
            break;
        case 1:
            
            List<LocationObject> newList1 = new ArrayList<>(mLocationList);
            // Descending capacity: bike capacity when RequestServer.currentRequestType is 1, car
            // capacity otherwise. For capacities 5 and 12, compare returns 12 - 5 = 7, so 12 is
            // listed first.
            Collections.sort(newList1, new Comparator<LocationObject>() {
                @Override
                public int compare(LocationObject lhs, LocationObject rhs) {
                    return 1 == RequestServer.currentRequestType ? rhs.getBikeCapacity() - lhs.getBikeCapacity() : rhs.getCarCapacity() - lhs.getCarCapacity();
                }
            });
            recycleViewAdapter.updateList(newList1);
            break;
        case 2:
            List<LocationObject> newList2 = new ArrayList<>(mLocationList);
            // Ascending distance: values 300 and 800 give 300 - 800 = -500, so 300 is listed
            // first.
            Collections.sort(newList2, new Comparator<LocationObject>() {
                @Override
                public int compare(LocationObject lhs, LocationObject rhs) {
                    return lhs.getDistanceValue() - rhs.getDistanceValue();
                }
            });
            recycleViewAdapter.updateList(newList2);
            break;
        case 3:
            List<LocationObject> newList3 = new ArrayList<>(mLocationList);
            // Ascending car capacity, whatever the request type.
            Collections.sort(newList3, new Comparator<LocationObject>() {
                @Override
                public int compare(LocationObject lhs, LocationObject rhs) {
                    return lhs.getCarCapacity() - rhs.getCarCapacity();
                }
            });
            recycleViewAdapter.updateList(newList3);
            break;
        case 4:
            List<LocationObject> newList4 = new ArrayList<>(mLocationList);
            // Descending car capacity, the same as case 1 when the request type is not 1.
            Collections.sort(newList4, new Comparator<LocationObject>() {
                @Override
                public int compare(LocationObject lhs, LocationObject rhs) {
                    return rhs.getCarCapacity() - lhs.getCarCapacity();
                }
            });
            recycleViewAdapter.updateList(newList4);
            break;
            
        default:
            break;
        }}catch(Exception e){
           e.printStackTrace(); 
        }
    }
    
    
}
