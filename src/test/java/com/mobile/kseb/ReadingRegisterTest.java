package com.mobile.kseb;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadingRegisterTest {
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = Backend.start();
        Backend.signIn();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    @Test
    public void showsEachMeterFollowedByItsReadings() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ReadingRegister.class)
                .putExtra("Id", "1156789012345");
        ReadingRegister screen = Robolectric.buildActivity(ReadingRegister.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Meter 5001 (SP-1)", text(list, 0));
        assertEquals("202410  Consumption: 240", text(list, 1));
        assertEquals("202412  Consumption: 255", text(list, 2));
    }

    @SuppressWarnings("unchecked")
    private static String text(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.row_primary)).getText().toString();
    }
}
