/*
 * Lets the user pick up to four presets for a tour from a multiple-choice list, and an endurance
 * time from a spinner. onCreate sets the layout, then initUI builds the spinner and the list from
 * intent extras. Next, initListener attaches the handlers, and initData allocates the per-row
 * checked-state array. The list's click handler keeps mCheckedItemCount and mCheckedState in step
 * with the ListView's own checked flags. It also undoes any check that would push the count past
 * four. Rows whose entry in the enable-state extra is false are shown disabled.
 */
package com.priveria.shc.ptz;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.priveria.shc.common.BaseActivity;
import com.jallatec.smartcam.R;

import java.util.ArrayList;

public class TourActivity extends BaseActivity
{
    private final static String TAG = "TourActivity";

    private ListView mPresetListView = null;
    private ArrayList<String> mPresetList = null;
    private ArrayAdapter<String> mPresetListAdapter = null;
    /**
     * One flag per preset, indexed by list position; false makes that row disabled.
     */
    private boolean[] mPresetEnableList = null;
    /**
     * Number of rows currently checked, updated only by the click handler and brought back to four
     * whenever a click would exceed it.
     */
    private int mCheckedItemCount = 0;
    /**
     * Mirror of each row's checked state, sized to the preset list in initData.
     */
    private boolean[] mCheckedState = null;

    private Spinner mSpinner = null;
    private ArrayAdapter<CharSequence> mSpinnerAdapter = null;

    private Button mOkButton = null;
    private Button mCancelButton = null;

    public final static String PRESET_LIST = "PresetList";
    public final static String PRESET_ENABLE_STATE_List = "PresetEnableStateList";
    public final static String CHECK_STATE_LIST = "CheckStateList";

    private View.OnClickListener mOnButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick( View view )
        {
            int id = view.getId();
            switch( id )
            {
                case R.id.okButton:
                    break;
                case R.id.cancelButton:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.tour_screen );
        initUI();
        initListener();
        initData();
    }

    private void initUI()
    {
        mSpinner = (Spinner)findViewById( R.id.enduranceTimeSpinner );
        // Resource array R.array.endurance_time supplies the spinner's choices, one
        // simple_spinner_item per entry.
        mSpinner.setPrompt( " sec" );

        mSpinnerAdapter = ArrayAdapter.createFromResource( this, R.array.endurance_time, android.R.layout.simple_spinner_item );
        mSpinnerAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        mSpinner.setAdapter( mSpinnerAdapter );

        // The boolean array must have at least as many entries as the preset list, since isEnabled
        // indexes it directly by row position.
        mPresetEnableList = this.getIntent().getBooleanArrayExtra( PRESET_ENABLE_STATE_List );
        mPresetList = this.getIntent().getStringArrayListExtra( PRESET_LIST );
        mPresetListAdapter = new ArrayAdapter<String>( this, android.R.layout.simple_list_item_multiple_choice, mPresetList )
        {
            @Override
            public boolean isEnabled( int position )
            {
                // A disabled row does not receive clicks, so its check state never changes through
                // onItemClick.
                return mPresetEnableList[position];
            }
        };

        mPresetListView = (ListView)this.findViewById( R.id.tourPresetList );
        mPresetListView.setAdapter( mPresetListAdapter );

        mOkButton = (Button)findViewById( R.id.okButton );
        mCancelButton = (Button)findViewById( R.id.cancelButton );
    }

    private void initListener()
    {
        mSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
            {
            }

            @Override
            public void onNothingSelected( AdapterView<?> parent )
            {
            }
        } );
        mPresetListView.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id )
            {
                // The ListView has already flipped the row's checked flag when this runs, so
                // itemState is the row's new state.
                boolean itemState = mPresetListView.isItemChecked( position );
                if( itemState == true )
                {
                    mCheckedItemCount += 1;
                    mCheckedState[position] = true;
                }
                else
                {
                    mCheckedItemCount -= 1;
                    mCheckedState[position] = false;
                }
                // Example: with four rows checked, checking a fifth makes the count 5 and marks
                // that row true. This block then unchecks the row in the ListView and restores the
                // count to 4 and its flag to false.
                if( mCheckedItemCount > 4 )
                {
                    mPresetListView.setItemChecked( position, false );
                    if( itemState == true )
                    {
                        mCheckedItemCount -= 1;
                        mCheckedState[position] = false;
                    }
                }
            }
        } );
        mOkButton.setOnClickListener( mOnButtonClickListener );
        mCancelButton.setOnClickListener( mOnButtonClickListener );
    }

    /**
     * Running after initListener works because item clicks arrive only after onCreate has
     * returned.
     */
    private void initData()
    {
        // Sized from mPresetList, so initUI must have read the list extra first; every row starts
        // unchecked.
        mCheckedState = new boolean[mPresetList.size()];
        for( int i = 0; i < mCheckedState.length; i++ )
        {
            mCheckedState[i] = false;
        }
    }
}
