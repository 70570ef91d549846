/*
 * Main list screen that shows every restaurant from the shared database helper as a row with a
 * logo and a name, and narrows the list as the user types in the search field. Typed text goes to
 * the adapter's filter, which calls the FilterQueryProvider, which queries
 * fetchAllRestaurantsPartial. The result becomes the adapter's cursor. In lite mode, restaurants
 * with an id above 3 are drawn struck through in red, and tapping one shows an upgrade dialog
 * instead of opening RestaurantDetailActivity. The adapter is built in onCreate, reloaded with a
 * fresh cursor in onResume and detached in onDestroy.
 */
package com.evdanor.wwrestaurant;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.evdanor.wwrestaurant.application.AndroidApplication;
import com.evdanor.wwrestaurant.database.DatabaseHelper;
import com.flurry.android.FlurryAgent;

public class WWRestaurantActivity extends ListActivity 
{
	/**
	 * Taken from the application singleton in onCreate; every query on this screen goes through
	 * it.
	 */
	protected DatabaseHelper myDbHelper = null;
	protected SimpleCursorAdapter dataSource = null;
	protected Cursor data = null;
	
	@Override
	public void onStart()
	{
	   super.onStart();
	   String strKey=AndroidApplication.getInstance().flurryKey;
	   FlurryAgent.onStartSession(this, strKey);
	}
	
	@Override
	public void onStop()
	{
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	}

	@Override
	public void onDestroy()
	{
	   super.onDestroy();
	   // changeCursor closes the cursor that the adapter holds.
	   dataSource.changeCursor(null);
	}
    
	@Override
    public void onResume()
    {
        super.onResume();
        final EditText etext = findViewById(R.id.searchtext);
        // Setting the text fires the watcher's afterTextChanged, so an empty-string filter is also
        // queued.
        etext.setText("");

        data = myDbHelper.fetchAllRestaurants();
        // changeCursor closes the cursor the adapter held before, so the cursor from the previous
        // resume is not leaked.
        dataSource.changeCursor(data);
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        
        AppRater.app_launched(this);
        
        myDbHelper = AndroidApplication.getInstance().myDbHelper;
        myDbHelper.showTrialScreen(this);
        
        data = myDbHelper.fetchAllRestaurants();
        // "LogoImage" is bound to imgIcon and "Name" to list_content; as with any CursorAdapter,
        // the cursor must also have an "_id" column.
        dataSource = new SimpleAlphaCursorAdapter(this, //context
                R.layout.item_row, //layout for row
          		data,    //cursor
           		new String[] {"LogoImage", "Name"}, //column names(s)
           		new int[] {R.id.imgIcon, R.id.list_content}); //view IDs(s)

        // The binder returns true for every view, so the adapter's default text and image binding
        // never runs.
        dataSource.setViewBinder(new MyViewBinder());
        setListAdapter(dataSource);

        getListView().setItemsCanFocus(true);
        
        dataSource.setFilterQueryProvider(new FilterQueryProvider(){
			@Override
			public Cursor runQuery(CharSequence constraint) {
				// The adapter runs this on its filter thread and swaps the returned cursor in as
				// its data.
				return myDbHelper.fetchAllRestaurantsPartial(constraint.toString());
			}});
        
        
        final EditText etext = findViewById(R.id.searchtext);
        TextWatcher textWatcher = new TextWatcher()
        {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
                dataSource.getFilter().filter(s.toString());
			}
        	};

        etext.addTextChangedListener(textWatcher);

        final ListView lv = getListView();
        lv.setClickable(true);
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) 
			{
				// For a cursor-backed list, the item is the adapter's cursor moved to the tapped
				// row.
				Cursor myc = (Cursor)lv.getItemAtPosition(position);
				
				if(myc != null)
				{
					// Columns are read by position, so the query must return the id, the name and
					// the logo in that order.
					String strname = myc.getString(1);
					String strlogo = myc.getString(2);
					int id = myc.getInt(0);
									
					boolean lite = AndroidApplication.getInstance().lite;
					// With lite set, id 4 shows the trial dialog, while id 3 still opens the
					// detail page.
					if ((id>3)&&(lite))
					{
							AlertDialog alertDialog;

							alertDialog = new AlertDialog.Builder(WWRestaurantActivity.this).create();

							alertDialog.setTitle("Trial Version!");
							alertDialog.setMessage(" You are only allowed access to the first 3 restaurants in this Trial Version. Click 'Get Full Version' to buy the Full Version.");
							alertDialog.setButton("Get Full Version", new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, int which) {
									FlurryAgent.logEvent( "GET_FULL_VERSION_AFTERFULL");
				
									// The market: URI asks the store app to open this package's
									// listing.
									startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("market://details?id=com.evdanor.wwrestaurant")));
							   }
							});
							alertDialog.setButton2("No Thanks", new DialogInterface.OnClickListener() 
							{
								public void onClick(final DialogInterface dialog, int which) 
								{
									FlurryAgent.logEvent( "NO_THANKS");
							   }
							});
							alertDialog.show();
					}
					else
					{
						Intent intent = new Intent(WWRestaurantActivity.this, RestaurantDetailActivity.class);
						Bundle bundle = new Bundle();
				        // The keys "rid" and "name" must match the ones RestaurantDetailActivity
				        // reads.
				        bundle.putInt("rid",id);
				        bundle.putString("name",strname);
				        bundle.putString("logo",strlogo);
				        intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
        });
    }
    
    private class MyViewBinder implements  SimpleCursorAdapter.ViewBinder
    {
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) 
	    {
			int viewId = view.getId();
	
			switch(viewId)
			{
			case R.id.list_content:
			{
			    TextView list_content = (TextView) view;
		  
			    String strText = String.format("%s", cursor.getString(columnIndex));
			    list_content.setText(strText);
			    // The tag holds the row's id from column 0.
			    list_content.setTag(cursor.getInt(0));
	
			    boolean lite = AndroidApplication.getInstance().lite;
			    // Uses the same lite rule as the click handler, so locked rows look locked.
			    if ((lite)&&(cursor.getInt(0) > 3))
			    {
			    	// Both branches set the flags, background and text color because list rows are
			    	// recycled, and a reused view would otherwise keep a locked row's look.
			    	list_content.setPaintFlags(list_content.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
				    list_content.setBackgroundColor(Color.RED);
				    list_content.setTextColor(Color.WHITE);
			    }
			    else
			    {
			    	list_content.setPaintFlags(list_content.getPaintFlags() &~Paint.STRIKE_THRU_TEXT_FLAG);
				    list_content.setBackgroundColor(Color.rgb(230, 206, 255));
				    list_content.setTextColor(Color.BLACK);
			    }
	
			    break;
			}
			case R.id.imgIcon:
			{
			    ImageView imgIcon = (ImageView) view;
			    
			    // A logo value of "Cafe.JPG" becomes "image_Cafe.JPG", which is lowercased to
			    // "image_cafe.jpg", and ".jpg" is then removed to leave "image_cafe".
			    String strImageName = String.format("image_%s", cursor.getString(columnIndex));
			    strImageName = strImageName.toLowerCase().replace(".jpg", "");
			    // getIdentifier returns 0 when no drawable has that name.
			    int id = getResources().getIdentifier(strImageName, "drawable", "com.evdanor.wwrestaurant");
	
			    imgIcon.setImageResource(id);
	
			    break;
			}
			default:
			    break;
			}
	
			// Returning true tells the adapter this view is already bound.
			return true;
	    }
	}
}
