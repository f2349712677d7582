/*
 * Logs in with the URL, user and password given as arguments, then prints the version, creates two
 * notes, reads one back, searches every record and logs out; try-with-resources closes the client
 * even when a step throws.
 */
import co.mirivo.abaci.client.api.Builder;
import co.mirivo.abaci.client.api.Modeled;
import co.mirivo.abaci.client.api.Verbose;
import co.mirivo.abaci.client.http.AbaciHttpClient;

import java.util.List;

/**
 * The README's example: logs in, creates two notes, reads one back, searches, and logs out.
 * Arguments: the service's URL, a user and a password.
 */
public class Example {

    @Modeled(name = "note", repository = "example")
    public static class Note {
        String id;
        String text;

        @Override
        public String toString() {
            return "Note(id=" + id + ", text=" + text + ")";
        }
    }

    /**
     * Has the same field names as Note, so a record that is read back can fill it, and build()
     * copies those fields into a Note.
     */
    public static class NoteBuilder implements Builder<Note> {
        String id;
        String text;

        @Override
        public Note build() {
            Note note = new Note();
            note.id = id;
            note.text = text;
            return note;
        }
    }

    public static void main(String[] args) throws Exception {
        try (var client = AbaciHttpClient.httpClientBuilder(args[0]).principal(args[1]).credential(args[2]).build()) {
            System.out.println("version: " + client.version());
            for (String text : List.of("first note", "second note")) {
                NoteBuilder builder = new NoteBuilder();
                // The id is the first word of the text: "first note" gives first and "second note"
                // gives second, which is the id read back below.
                builder.id = text.split(" ")[0];
                builder.text = text;
                client.data().create(builder.build());
            }
            System.out.println("read back: " + client.data().get(NoteBuilder.class, "first"));
            // A builder class is passed, so the hits come back as Notes built through NoteBuilder
            // rather than as raw maps.
            var found = client.search().search("{\"query\": {\"match_all\": {}}}", NoteBuilder.class, Verbose.NONE);
            System.out.println("found " + found.getTotal() + ": " + found.getHits());
            client.security().logout();
            System.out.println("logged out");
        }
    }
}
