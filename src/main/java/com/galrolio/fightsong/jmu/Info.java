/*
 * Shows the about screen, where three views each open a web page in whatever app handles
 * ACTION_VIEW for an http address.
 */
package com.galrolio.fightsong.jmu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class Info  extends Activity {
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        
        // Both this button and the attribution text open the same site.
        findViewById(R.id.btn_galrolio).setOnClickListener(new View.OnClickListener() {
     		   public void onClick(View v) {
     			  	Log.v(FightSong.TAG,"User navigated to Carrier website.");
                    Uri uriUrl = Uri.parse("http://www.carrier.example/");  
                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);  
                    startActivity(launchBrowser); 
     		   }
        });
        
        findViewById(R.id.aboutdetailsattribution).setOnClickListener(new View.OnClickListener() {
 		   public void onClick(View v) {
 			  	Log.v(FightSong.TAG,"User navigated to Carrier website.");
                Uri uriUrl = Uri.parse("http://www.carrier.example/");  
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);  
                startActivity(launchBrowser); 
 		   }
        });
        
        // This button opens a different site from the two views above.
        findViewById(R.id.btnwta).setOnClickListener(new View.OnClickListener() {
  		   public void onClick(View v) {
   			  	Log.v(FightSong.TAG,"User navigated to Studio website.");
                Uri uriUrl = Uri.parse("http://www.studio.example/");  
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);  
                startActivity(launchBrowser); 
  		   }
        });
    }
}
