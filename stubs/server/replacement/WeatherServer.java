/*
 * Replacement of the weather service that YahooWeatherResponse reads (query.yahooapis.com/v1/public/yql), a
 * stand-in for an outside server, not part of the app. From the weather id inside the query "q" it answers
 * the forecast of stubs/data/weather.tsv as RSS-style XML: a condition for today (now) and one forecast a
 * day from today on, dated from the day asked, attributes in the order the app reads them.
 */
package replacement;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import replacement.Servers.Req;

public final class WeatherServer implements Servers.Handler {

	private static final Pattern	WEATHER_ID	= Pattern.compile("forecastrss/([^'\"?&/\\s]+)");

	private final File				dataFile;

	WeatherServer(File dataDir) {
		dataFile = new File(dataDir, "weather.tsv");
	}

	@Override
	public void handle(Req req) throws Exception {
		if (!req.path.equals("/v1/public/yql")) {
			req.reply(404, "text/plain", new byte[0]);
			return;
		}
		Matcher m = WEATHER_ID.matcher(req.param("q"));
		// The dates follow this machine's clock and time zone, while the values come fixed from
		// weather.tsv, so the same record is answered on every day.
		req.replyText("text/xml", forecastXml(m.find() ? m.group(1) : "", Calendar.getInstance()));
	}

	/** weather record: id, then one day a field from the day asked on: code,temp,low,high,text */
	String forecastXml(String weatherId, Calendar day) throws IOException {
		SimpleDateFormat conditionDate = new SimpleDateFormat("EEE, d MMM yyyy h:mm a z", Locale.ENGLISH);
		SimpleDateFormat forecastDate = new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH);
		SimpleDateFormat dayName = new SimpleDateFormat("EEE", Locale.ENGLISH);
		StringBuilder items = new StringBuilder();
		int count = 0;
		for (String[] w : Servers.records(dataFile, "weather")) {
			if (!w[1].equals(weatherId)) {
				continue;
			}
			count = 1;
			String[] today = w[2].split(",");
			items.append("<item><title>Conditions for ").append(weatherId).append("</title>");
			items.append("<condition code=\"").append(today[0]).append("\" date=\"").append(conditionDate.format(day.getTime()))
					.append("\" temp=\"").append(today[1]).append("\" text=\"").append(today[4]).append("\"/>");
			Calendar date = (Calendar) day.clone();
			for (int i = 2; i < w.length; i++) {
				String[] f = w[i].split(",");
				items.append("<forecast code=\"").append(f[0]).append("\" date=\"").append(forecastDate.format(date.getTime()))
						.append("\" day=\"").append(dayName.format(date.getTime())).append("\" high=\"").append(f[3])
						.append("\" low=\"").append(f[2]).append("\" text=\"").append(f[4]).append("\"/>");
				date.add(Calendar.DAY_OF_MONTH, 1);
			}
			items.append("</item>");
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><query count=\"" + count + "\"><results>" + items
				+ "</results></query>";
	}
}
