/*
 * Shows track info for one playlist item without fetched details. It removes dialog 3, clears the
 * info and refreshes the view, fills title and description from the item with every other field
 * empty, then refreshes the text and shows dialog 2.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

final class Audio464651$18 implements Runnable {
    final Audio464651 this$0;
    final AudioItem val$playlistItem;
    
    Audio464651$18(Audio464651 _t, AudioItem playlistItem$) {
        this$0 = _t;
        val$playlistItem = playlistItem$;
    }
    
    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audio464651.clearTrackInfo(this$0);
        // Here the view is refreshed before the fields are filled and before showingTrackInfo is
        // set.
        Audio464651.refreshTrackInfoView(this$0);
        this$0.trackInfoTitle = val$playlistItem.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$playlistItem.description;
        Audio464651.refreshTrackInfoText(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
