/*
 * Lists the preset names from the "PresetList" intent extra as check-marked rows in the
 * tour_screen layout, with OK and Cancel buttons. Both buttons share one click listener that
 * dispatches on the clicked view's id. Cancel closes the activity with finish().
 */
package com.priveria.shc.ptz;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.jallatec.smartcam.R;

import java.util.ArrayList;

public class PresetSettingActivity extends Activity
{
    private final static String TAG = "PresetSettingActivity";

    private ListView topPresetListView = null;
    private ArrayList<String> presetList = null;
    private ArrayAdapter<String> topPresetListAdapter = null;
    private Button okButton = null;
    private Button cancelButton = null;

    /**
     * One listener serves both buttons: the switch picks the action by view id, and any other view
     * routed here falls to default.
     */
    private View.OnClickListener onButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick( View view )
        {
            int id = view.getId();
            switch( id )
            {
                case R.id.okButton :
                    break;
                case R.id.cancelButton :
                    finish();
                    break;
                default :
                    break;
            }
        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.tour_screen );

        // The key must match the one the launching intent used; it is the same string as the
        // PRESET_LIST constants in the sibling activities.
        presetList = this.getIntent().getStringArrayListExtra( "PresetList" );
        // simple_list_item_checked rows are CheckedTextViews, so the ListView can show a check
        // mark per row when its choice mode allows it.
        topPresetListAdapter = new ArrayAdapter<String>( this, android.R.layout.simple_list_item_checked, presetList );

        // The list and button ids come from tour_screen, the same layout that TourActivity uses.
        topPresetListView = (ListView)this.findViewById( R.id.tourPresetList );
        topPresetListView.setAdapter( topPresetListAdapter );

        okButton = (Button)findViewById( R.id.okButton );
        cancelButton = (Button)findViewById( R.id.cancelButton );

        topPresetListView.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id )
            {
            }
        } );

        okButton.setOnClickListener( onButtonClickListener );
        cancelButton.setOnClickListener( onButtonClickListener );
    }
}
