/*
 * Reads every audio row from the media store, sorted by title, into audioList and a parallel list
 * of titles shown in a plain ListView. A tap stores the song in selectedAudio and opens the cut
 * sheet with the song's length and the fixed window length. When audioSelected is called, it sends
 * the start time and the wrapped song back to the caller and closes the screen.
 */
package com.dravetec.mbitvideomaker.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dravetec.mbitvideomaker.fragment.AudioCutBottomFragment;
import com.dravetec.mbitvideomaker.modalclass.AudioClass;

import org.parceler.Parcels;

import java.util.ArrayList;

/**
 * Lists the device's audio; a tap asks where the chosen song starts (AudioCutBottomFragment, its
 * window as long as the "DURATION" extra), and using it returns the song and its start.
 */
public class AudioListActivity extends AppCompatActivity {
    /**
     * Filled in the same order as the titles shown, so a list position indexes both lists.
     */
    ArrayList<AudioClass> audioList = new ArrayList<>();
    AudioClass selectedAudio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);

        ArrayList<String> names = new ArrayList<>();
        // The columns are read by index below: 0 is the title, 1 the file path, 2 the duration and
        // 3 the album.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"title", "_data", "duration", "album"}, null, null, "title");
        // A null cursor leaves both lists empty, so the screen shows an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                audioList.add(new AudioClass(cursor.getString(0), cursor.getString(1), cursor.getInt(2), null, cursor.getString(3)));
                names.add(cursor.getString(0));
            }
            cursor.close();
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept in a field because audioSelected, called later, returns whichever song was
                // tapped last.
                selectedAudio = audioList.get(position);
                Bundle args = new Bundle();
                args.putInt("duration", selectedAudio.getDuration());
                // This is 0 when the caller sent no DURATION extra.
                args.putInt("fixGap", getIntent().getIntExtra("DURATION", 0));
                AudioCutBottomFragment fragment = new AudioCutBottomFragment();
                fragment.setArguments(args);
                fragment.show(getSupportFragmentManager(), "audio_cut");
            }
        });
    }

    public void changedAudioStartTime(int seconds) {
    }

    /**
     * Returns the chosen song and its start in seconds.
     */
    public void audioSelected(int startSeconds) {
        Intent result = new Intent();
        // The start goes back as a string, not an int, so the receiver has to parse it.
        result.putExtra(EditVideoActivity.START_TIME, String.valueOf(startSeconds));
        result.putExtra(EditVideoActivity.AUDIO_PATH, Parcels.wrap(selectedAudio));
        setResult(RESULT_OK, result);
        finish();
    }
}
