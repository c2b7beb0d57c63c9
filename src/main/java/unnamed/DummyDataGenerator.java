/*
 * Overwrites stored records with random names drawn from fixed first- and last-name lists.
 * randomizeContactNames loads pupil rows and rewrites each record's payee, memo and date.
 * anonymizeContacts loads persons, replaces the name and email, shifts the birthday, and blanks
 * address, phone and other personal fields. Each row is read from the cursor into an object,
 * changed in memory and saved back through DbRecordLoader before the cursor moves on. Both
 * generators are seeded from LicenseConstants.timeIfMatch(32, 0, 0, 0); as with any
 * java.util.Random, equal seeds repeat the same sequence of picks.
 */
package unnamed;

import android.database.Cursor;

import java.util.Date;
import java.util.Random;

public class DummyDataGenerator {

	/**
	 * Pool for random first names; indices come from nextInt(length), so entries can be added or
	 * removed without touching the pick code.
	 */
	private static String[] firstNames = { "Andreas", "Anja", "Angelika",
			"Anke", "Anne", "Annett", "Beate", "Benjamin", "Bernd", "Bettina",
			"Bill", "Birgitt", "Brigitte", "Christian", "Christiane",
			"Christin", "Christine", "Daniel", "Daniela", "David", "Dennis",
			"Diana", "Dieter", "Dirk", "Dominik", "Doreen", "Erik", "Felix",
			"Florian", "Frank", "Franziska", "Frederik", "Frederike",
			"Gabriele", "George", "Günter", "Hans", "Harald", "Heike",
			"Henriette", "Hugo", "Ines", "Ingo", "Jan", "Jana", "Janina",
			"Jens", "Jenny", "Jessica", "Jim", "Jimmy", "Johann", "Johanna",
			"Jonas", "Jörg", "Julia", "Julian", "Karin", "Karl", "Karmen",
			"Karolin", "Karoline", "Katharina", "Katja", "Katrin", "Kevin",
			"Kirsten", "Klaudia", "Klaus", "Kristian", "Kristin", "Kristine",
			"Lars", "Lea", "Leon", "Lotta", "Lukas", "Luke", "Maik", "Maike",
			"Manuel", "Manuela", "Marcel", "Maria", "Marian", "Mario", "Marko",
			"Martin", "Maximilian", "Mathias", "Melanie", "Michael", "Mike",
			"Miroslaw", "Monika", "Nadine", "Niels", "Niklas", "Nina",
			"Norbert", "Paul", "Pauline", "Patrick", "Peter", "Phillip",
			"Ralf", "René", "Robert", "Sabine", "Sara", "Sarah", "Sandra",
			"Simone", "Sebastian", "Stefan", "Stefanie", "Steffen", "Susanne",
			"Sophie", "Sophia", "Sören", "Swen", "Tabea", "Tanja", "Tatjana",
			"Thomas", "Thorsten", "Till", "Tim", "Tina", "Tobias", "Toni",
			"Udo", "Ulrich", "Ulrike", "Ursula", "Uta", "Ute", "Uwe",
			"Vanessa", "Yvonne" };
	/**
	 * Pool for last names; "Schulze" appears twice, so it is drawn twice as often as other
	 * entries.
	 */
	private static String[] lastNames = { "Amour", "Arens", "Backes",
			"Barvado", "Bach", "Berque", "Billstein", "Bißkeborn", "Blücher",
			"Burghaus", "Boyens", "Bödefeld", "Burrow", "Burof", "Braun",
			"Bravari", "Brinkmann", "Broders", "Broder-Petersen", "Charlier",
			"Claeßens", "Cordt", "Dahlenkamp", "Dienst", "Dombrowski",
			"Drosen", "Düchs", "Ebsen", "Eich", "Engelbrecht", "Erdmann",
			"Eylers", "Fahnemann", "Fernholz", "Flick", "Fokken", "Frenzel",
			"Friedel", "Fröhlich", "Gebauer", "Gereke", "Gladen",
			"Große-Vossmann", "Grund", "Guntermann", "Guinand", "Hagemann",
			"Hardtke", "Heinsen", "Hermeling", "Hesse", "Heyking", "Hermanns",
			"Holden", "Horlacher", "Höfelmann", "Huckestein", "Jannsen",
			"Jennings", "Jenßen", "Joos", "Karsch", "Kemling", "kennedy",
			"Kerley", "Kiesinger", "Kißler", "Klawitter", "Klos", "Knudsen",
			"Kruse", "Kutzki", "Kühn", "Künnmann", "Labrot", "Laurent",
			"Leopoldi", "Lettermann", "Lindemann", "Lincke", "Lohe",
			"Lorenses", "Lotz", "Ludwig", "Macmillan", "Maier",
			"Meier-Kleinschmitt", "Marquart", "Marwitz", "Nagelschmidt",
			"Odya", "Orro", "Pfeil", "Pflug", "Pieper", "Pleuß", "Preiß",
			"Raidtel", "Rasmusdatter", "Rassow", "Reimer", "Rieb",
			"Rickenberg", "Ritz", "Rothenturn", "Röcher", "Rütting", "Salecki",
			"Saßmannshausen", "Schad", "Schering", "Schichel", "Schmid",
			"Schmidt-Polex", "Schmidtchen", "Schnettler", "Schnieder",
			"Schlimm", "Schreib", "Schreiber", "Schriever", "Schulze", "Stege",
			"Steiger", "Stemmer", "Schulze", "Sperry", "Steggemann",
			"Steingrobe", "Stopka", "Strack", "Strothmann", "Stumm", "Sünkes",
			"Sydow", "Tegelmeister", "Terfloth", "Thiele", "Voss", "Vahlpagel",
			"Weinn", "Weigel", "Wendland", "Wilson", "Wimmel-Meier",
			"Wommelsdorf", "Wurm", "Zarniko", "Zimtsack", "Zirmstein",
			"Zwackelmann" };

	public static void randomizeContactNames(Database database) {
		// Both birthday bounds are passed as null; the resulting cursor is handed to
		// randomizeCursorNames for the rewrite.
		Cursor c = PupilClassTable.getPupilsByBirthday(database,
				(java.util.Date) null, (java.util.Date) null);
		randomizeCursorNames(database, c);
		c.close();
	}

	public static void randomizeCursorNames(Database database, Cursor rContacts) {

		// A new generator is built on every call, so two calls that get the same seed produce the
		// same names in the same order.
		Random randomGenerator = new Random(
				LicenseConstants.timeIfMatch(32, 0, 0, 0));

		if (rContacts != null) {
			// The count check ends the loop at once for an empty cursor, where moveToFirst has no
			// row to land on.
			rContacts.moveToFirst();
			int count = rContacts.getCount();
			while (count >0 && !rContacts.isAfterLast()) {
				Transaction2 c = DbRecordLoader.readTask(rContacts);

				// The last name goes into payee and the first name into memo, matching the setter
				// calls on Transaction2.
				int i = randomGenerator.nextInt(lastNames.length);
				c.setPayee(lastNames[i]);
				i = randomGenerator.nextInt(firstNames.length);
				c.setMemo(firstNames[i]);
				// The date moves forward by 0 to 364 days, e.g. a pick of 40 turns 1 March into 10
				// April; dates flagged by isFarFuture are kept as they are.
				i = randomGenerator.nextInt(365);
				c.setDate(!DateUtils2.isFarFuture(c.getDate())
						? DateUtils2.addDays(c.getDate(), i) : c.getDate());
				// Each row is saved immediately, so an exception part way through leaves the
				// earlier rows already changed.
				DbRecordLoader.saveTask(database, c);
				rContacts.moveToNext();
			}
			rContacts.close();
		}
	}

	public static void anonymizeContacts(Database database) {
		Cursor c = database.queryPersons();
		anonymizeCursorRecords(database, c);
		c.close();
	}

	public static void anonymizeCursorRecords(Database database, Cursor rContacts) {

		Random randomGenerator = new Random(
				LicenseConstants.timeIfMatch(32, 0, 0, 0));

		if (rContacts != null) {
			rContacts.moveToFirst();
			int count = rContacts.getCount();
			while (count >0 && !rContacts.isAfterLast()) {
				// Same walk as randomizeCursorNames, but over Contact rows. The random first name
				// is written into the email field, and ten address, contact and profile fields are
				// set to empty strings.
				Contact c = DbRecordLoader.readContact(rContacts);

				int i = randomGenerator.nextInt(lastNames.length);
				c.setName(lastNames[i]);
				i = randomGenerator.nextInt(firstNames.length);
				c.setEmail(firstNames[i]);
				i = randomGenerator.nextInt(365);
				// The birthday gets the same 0 to 364 day shift unless isFarFuture flags it.
				c.setBirthday(!DateUtils2.isFarFuture(c.getBirthday())
						? DateUtils2.addDays(c.getBirthday(), i) : c.getBirthday());
				c.setZip("");
				c.setCity("");
				c.setState("");
				c.setWebsite("");
				c.setNotes("");
				c.setPhone("");
				c.setAddress("");
				c.setJobTitle("");
				c.setNickname("");
				c.setCountry("");
				DbRecordLoader.saveContact(database, c);
				rContacts.moveToNext();

			}
			rContacts.close();
		}
	}

}
