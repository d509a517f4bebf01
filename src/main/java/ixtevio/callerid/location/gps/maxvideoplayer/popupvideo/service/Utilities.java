package ixtevio.callerid.location.gps.maxvideoplayer.popupvideo.service;

public class Utilities {

	/**
	 * Formats as [h:]m:ss. Hours appear only when nonzero and minutes are not padded, e.g. 3725000
	 * ms gives "1:2:05".
	 */
	public String milliSecondsToTimer(long milliseconds){
		String finalTimerString = "";
		String secondsString = "";
 		// Convert total duration into time
 		int hours = (int)( milliseconds / (1000*60*60));
 		int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
 		int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
 		// Add hours if there
 		if(hours > 0){
 			finalTimerString = hours + ":";
 		}
 		// Prepending 0 to seconds if it is one digit
 		if(seconds < 10){
 			secondsString = "0" + seconds;
 		}else{
 			secondsString = "" + seconds;}
 		finalTimerString = finalTimerString + minutes + ":" + secondsString;
 		// return timer string
		return finalTimerString;
	}

	public int getProgressPercentage(long currentDuration, long totalDuration){
		Double percentage = (double) 0;
		
		// Both values are cut to whole seconds. If totalDuration is under 1000 ms the divisor is
		// zero, and the result is 0 for zero progress or Integer.MAX_VALUE otherwise.
		long currentSeconds = (int) (currentDuration / 1000);
		long totalSeconds = (int) (totalDuration / 1000);
		
		// calculating percentage
		percentage =(((double)currentSeconds) / totalSeconds) * 100;
		
		return percentage.intValue();
	}

	/**
	 * progress is a percentage of the whole-second total, e.g. 50 of 125500 ms uses 125 s and
	 * returns 62000 ms.
	 */
	public int progressToTimer(int progress, int totalDuration) {
		totalDuration = totalDuration/1000;
		int currentDuration = (int) ((((double)progress) / 100) * totalDuration);
		// return current duration in milliseconds
		return currentDuration * 1000;
	}
}
