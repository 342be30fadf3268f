package com.Mileno.lagunatalterbaru2018dan2019;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Home screen, the app's launcher: lists the audio screens by their titles and opens the one
 * tapped. It is the one entry of R.array.activity_000_classes, so each screen's Up arrow leads
 * back here.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener
{
	private String[] screenClasses;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		screenClasses = getResources().getStringArray(R.array.home_screen_classes);
		ListView list = (ListView) findViewById(R.id.screen_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.home_screen_titles)));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		startActivity(new Intent().setClassName(this, screenClasses[position]));
	}
}
