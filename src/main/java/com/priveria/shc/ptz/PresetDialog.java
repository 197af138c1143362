/*
 * Shows a titled list of preset names in an activity laid out as a dialog. The activity is built
 * from three intent extras: the list, the title and the layout resource to inflate. onCreate reads
 * the extras, then setPresetDialog inflates the layout and wires up the views, the adapter and the
 * click listener in that order. setTitle and notifyDataSetChanged work on the views and adapter
 * that this setup creates, so they rely on onCreate having run.
 */
package com.priveria.shc.ptz;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.priveria.shc.common.BaseActivity;
import com.jallatec.smartcam.R;

import java.util.ArrayList;

import unnamed.TitleListAdapter;

public class PresetDialog extends BaseActivity
{
    /**
     * Extra keys the launching intent must supply. PRESET_RESOURCE is a layout id whose view tree
     * must contain R.id.alertTitle and R.id.presetListView, since initUI looks both up in it.
     */
    public final static String PRESET_LIST = "PresetList";
    public final static String PRESET_TITLE = "PresetTitle";
    public final static String PRESET_RESOURCE = "PresetResource";

    private View mPresetView = null;
    private int mResource = 0;
    private TextView mtvAlertTitle = null;
    private String mTitle = null;
    private ArrayList<String> mList = null;
    private ListView mlvListView = null;
    private TitleListAdapter mPresetListAdapter = null;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // getExtras returns null when the intent carries no extras, so callers must always pass at
        // least these three.
        Bundle extra = getIntent().getExtras();
        mList = extra.getStringArrayList( PRESET_LIST );
        mTitle = extra.getString( PRESET_TITLE );
        mResource = extra.getInt( PRESET_RESOURCE );
        setPresetDialog( mResource );
    }

    private void setPresetDialog( int resource )
    {
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        this.requestWindowFeature( Window.FEATURE_NO_TITLE );
        mPresetView = View.inflate( getApplicationContext(), resource, null );
        setContentView( mPresetView );
        // initUI must run before initData, which writes into the views that initUI finds.
        initUI();
        initData();
        initListener();
    }

    private void initUI()
    {
        mtvAlertTitle = (TextView)mPresetView.findViewById( R.id.alertTitle );
        mlvListView = (ListView)mPresetView.findViewById( R.id.presetListView );
    }

    private void initData()
    {
        mtvAlertTitle.setText( mTitle );
        mPresetListAdapter = new TitleListAdapter( this, R.layout.preset_list_item_1, mList );
        mlvListView.setAdapter( mPresetListAdapter );
    }

    private void initListener()
    {
        mlvListView.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id )
            {
            }
        } );
    }

    /**
     * Writes to the custom title view instead of the window title; mtvAlertTitle stays null until
     * initUI has run.
     */
    @Override
    public void setTitle( CharSequence title )
    {
        mtvAlertTitle.setText( title );
    }

    /**
     * Asks the adapter to redraw its rows; mPresetListAdapter exists only after initData.
     */
    public void notifyDataSetChanged()
    {
        mPresetListAdapter.notifyDataSetChanged();
    }
}
