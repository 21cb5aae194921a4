/*
 * Lists the ad configuration files from AdConfig so one can be picked at runtime. Tapping a
 * different configuration shows a toast and, after 4000 ms, restarts the app with it through
 * AdConfig.setCurrentConfigurationAndRestart. Tapping the current one only shows a toast. A long
 * tap on an entry, or a tap on the current-name view, shows that configuration as JSON in a
 * dialog.
 */
package com.renvifen.core.ads.config;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.SafeToast;

import java.util.List;

public class AdConfigActivity extends BaseActivity {
  private String currentConfigurationString;

  private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
      // Position i indexes the same list object the adapter was built from in onCreate, so the
      // name matches the tapped row.
      final String configurationString = AdConfig.getAdConfigurationNameList()
        .get(i);
      // This is an identity check. It matches because
      // both sides come from AdConfig's per-name cache.
      if (AdConfig.getAdConfigDto(configurationString)
        == AdConfig.getCurrentConfiguration()) {
        SafeToast.show(
          Application.getContext()
            .getString(R.string.ad_config_no_swap, currentConfigurationString),
          Toast.LENGTH_LONG);
      } else {
        SafeToast.show(Application.getContext()
          .getString(R.string.ad_config_swap, configurationString), Toast.LENGTH_LONG);
        // restart with the chosen configuration after a short delay
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            AdConfig.setCurrentConfigurationAndRestart(configurationString);
          }
        }, 4000L);
      }
    }
  };

  private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
      final String adConfiguration = AdConfig.getAdConfigurationNameList()
        .get(i);
      // Returning true consumes the long click, so a plain click is not also delivered.
      AdConfigActivity.this.showConfigDetailsDialog(adConfiguration);
      return true;
    }
  };

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.ad_config_activity);

    // Set up ListView with the available configurations
    final ListView listView = (ListView) findViewById(R.id.listView);
    // Fetching the list loads the current configuration first, so the name read below is already
    // set.
    final List<String> adConfigurationNameList = AdConfig.getAdConfigurationNameList();
    final ListAdapter arrayAdapter = new ArrayAdapter<String>(AdConfigActivity.this, android.R.layout.simple_list_item_1,
                                                              adConfigurationNameList);
    listView.setAdapter(arrayAdapter);
    listView.setOnItemClickListener(onItemClickListener);
    listView.setOnItemLongClickListener(onItemLongClickListener);

    // May be null when no configuration file exists and none was saved.
    currentConfigurationString = AdConfig.getCurrentAdConfigurationName();
    final TextView currentConfigView = (TextView) findViewById(R.id.currentConfig);
    currentConfigView.setText(currentConfigurationString);
    currentConfigView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showConfigDetailsDialog(currentConfigurationString);
      }
    });
    currentConfigView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        showConfigDetailsDialog(currentConfigurationString);
        return true;
      }
    });
  }

  private void showConfigDetailsDialog(final String adConfigurationNameString) {
    // A plain Gson is used, so keys appear as Java field names such as mopubBannerId rather than
    // the underscore form read from the assets, and a name that fails to load prints as null.
    final String json = new Gson().toJson(AdConfig.getAdConfigDto(adConfigurationNameString));
    new AlertDialog.Builder(AdConfigActivity.this).setMessage(json)
      .setTitle(adConfigurationNameString)
      .show();
  }
}
