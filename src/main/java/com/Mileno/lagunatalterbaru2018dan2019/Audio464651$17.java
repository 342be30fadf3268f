/*
 * Fills the track info fields of the Audio464651 instance for one playlist item, then shows dialog
 * 2. Title and description come from the item. Artist, album and year come from the result, or
 * become empty strings when it is null, and the shoutcast field is set empty.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

final class Audio464651$17 implements TrackInfoCallback {
    final Audio464651 this$0;
    final AudioItem val$playlistItem;
    
    Audio464651$17(Audio464651 _t, AudioItem playlistItem$) {
        this$0 = _t;
        val$playlistItem = playlistItem$;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo result) {
        // Dialog 3 is removed and the old info cleared before the new values go in.
        this$0.removeDialog(3);
        Audio464651.clearTrackInfo(this$0);
        this$0.trackInfoTitle = val$playlistItem.title;
        if (result != null) {
            this$0.trackInfoArtist = result.artist;
            this$0.trackInfoAlbum = result.album;
            this$0.trackInfoYear = result.year;
        }
        else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$playlistItem.description;
        // The text is refreshed only after every field is set; showingTrackInfo is then set before
        // the view refresh and the dialog.
        Audio464651.refreshTrackInfoText(this$0);
        this$0.showingTrackInfo = true;
        Audio464651.refreshTrackInfoView(this$0);
        this$0.showDialog(2);
    }
}
