/*
 * Robolectric tests that drive the cloud database through its public calls. setUp initializes the
 * instance and registers Book, and each test opens a freshly named zone so data from earlier tests
 * cannot leak in. Objects are written with executeUpsert and executeDelete and read back with
 * local-only queries through ids, which keeps result order, so the expected lists check ordering
 * too. Tasks are awaited synchronously, and await rethrows a task's own exception so assertThrows
 * can match its type.
 */
package com.huawei.agconnect.cloud.database;

import static com.huawei.agconnect.cloud.database.CloudDBZoneConfig.CloudDBZoneAccessProperty.CLOUDDBZONE_PUBLIC;
import static com.huawei.agconnect.cloud.database.CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE;
import static com.huawei.agconnect.cloud.database.CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_LOCAL_ONLY;
import static com.huawei.agconnect.cloud.database.CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_DEFAULT;
import static com.huawei.agconnect.cloud.database.CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_LOCAL_ONLY;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CloudDBTest {
    /** Statics survive between tests, and so do the engine's zones: each test opens zones of its own. */
    private static int zoneCount = 0;

    private AGConnectCloudDB cloudDB;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AGConnectInstance.initialize(context);
        AGConnectCloudDB.initialize(context);
        cloudDB = AGConnectCloudDB.getInstance();
        // Format version 2 is needed here: createObjectTypeRejectsInvalidSchemas shows the same
        // Book class rejected with format version 1.
        cloudDB.createObjectType(typeInfo(Book.class, 2));
    }

    /**
     * Wraps a single class as the schema to register, with the object type version fixed at 1.
     */
    private static ObjectTypeInfo typeInfo(Class<?> type, int formatVersion) {
        ObjectTypeInfo info = new ObjectTypeInfo();
        info.setObjectTypes(Collections.<Class<?>>singletonList(type));
        info.setObjectTypeVersion(1);
        info.setFormatVersion(formatVersion);
        return info;
    }

    /**
     * Pre-increments, so the first name is Zone1 and every later call gives a name no earlier test
     * has used.
     */
    private static String newZoneName() {
        return "Zone" + (++zoneCount);
    }

    /**
     * Opens with public access. Passing true lets a new zone be created; the reopen with false
     * further down finds the existing zone, and after deleteCloudDBZone the same call with false
     * throws.
     */
    private CloudDBZone openZone(String name, CloudDBZoneConfig.CloudDBZoneSyncProperty sync) throws Exception {
        return cloudDB.openCloudDBZone(new CloudDBZoneConfig(name, sync, CLOUDDBZONE_PUBLIC), true);
    }

    /** A zone holding books 1 to 5, priced 10, 20, ... 50, with 100, 200, ... 500 pages. */
    private CloudDBZone zoneWithBooks() throws Exception {
        CloudDBZone zone = openZone(newZoneName(), CLOUDDBZONE_CLOUD_CACHE);
        List<Book> books = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            books.add(new Book(i, "Title " + i, 10.0 * i));
        }
        // The upsert task yields the number of objects written: 5 for the five books.
        assertEquals(Integer.valueOf(5), await(zone.executeUpsert(books)));
        return zone;
    }

    private static <T> T await(Task<T> task) throws Exception {
        try {
            return Tasks.await(task);
        } catch (ExecutionException e) {
            // Unwrapping the cause lets assertThrows see, for example, the
            // IllegalArgumentException of a closed zone rather than the ExecutionException
            // wrapper.
            throw (Exception) e.getCause();
        }
    }

    /**
     * Drains the object list through hasNext and next, keeping the order the query returned.
     */
    private static List<Book> toList(CloudDBZoneObjectList<Book> objects) throws Exception {
        List<Book> books = new ArrayList<>();
        while (objects.hasNext()) {
            books.add(objects.next());
        }
        return books;
    }

    /**
     * Always queries with POLICY_QUERY_FROM_LOCAL_ONLY and returns the ids in result order.
     */
    private static List<Integer> ids(CloudDBZone zone, CloudDBZoneQuery<Book> query) throws Exception {
        List<Integer> ids = new ArrayList<>();
        for (Book book : toList(await(zone.executeQuery(query, POLICY_QUERY_FROM_LOCAL_ONLY)).getSnapshotObjects())) {
            ids.add(book.id);
        }
        return ids;
    }

    private static CloudDBZoneQuery<Book> books() {
        return CloudDBZoneQuery.where(Book.class);
    }

    @Test
    public void initializeKeepsOneInstance() {
        // A second initialize keeps the instance already created instead of replacing it.
        AGConnectCloudDB.initialize(RuntimeEnvironment.getApplication());
        assertSame(cloudDB, AGConnectCloudDB.getInstance());
    }

    @Test
    public void createObjectTypeRejectsInvalidSchemas() {
        // Pamphlet declares a primitive int, and the message names the offending field.
        IllegalArgumentException primitive = assertThrows(IllegalArgumentException.class,
            () -> cloudDB.createObjectType(typeInfo(Pamphlet.class, 2)));
        assertEquals("The type of pages field is not supported.", primitive.getMessage());
        assertThrows(IllegalArgumentException.class, () -> cloudDB.createObjectType(typeInfo(Book.class, 1)));
    }

    @Test
    public void zoneOpensClosesReopensAndIsDeleted() throws Exception {
        String name = newZoneName();
        CloudDBZone zone = openZone(name, CLOUDDBZONE_LOCAL_ONLY);
        await(zone.executeUpsert(new Book(1, "Kept", 1.0)));
        // If no listed config has the name, listed stays null and the following assertions fail.
        CloudDBZoneConfig listed = null;
        for (CloudDBZoneConfig config : cloudDB.getCloudDBZoneConfigs()) {
            listed = name.equals(config.getCloudDBZoneName()) ? config : listed;
        }
        assertEquals(CLOUDDBZONE_LOCAL_ONLY, listed.getSyncProperty());
        assertEquals(CLOUDDBZONE_PUBLIC, listed.getAccessProperty());

        cloudDB.closeCloudDBZone(zone);
        // After closing, an operation on the zone fails with this message; await surfaces the
        // exception even when it comes from the task.
        IllegalArgumentException closed = assertThrows(IllegalArgumentException.class,
            () -> await(zone.executeQuery(books(), POLICY_QUERY_FROM_LOCAL_ONLY)));
        assertEquals("The CloudDBZone has not been created or opened.", closed.getMessage());

        CloudDBZoneConfig config = new CloudDBZoneConfig(name, CLOUDDBZONE_LOCAL_ONLY, CLOUDDBZONE_PUBLIC);
        // The book survives closing because the zone was only closed, not deleted.
        CloudDBZone reopened = cloudDB.openCloudDBZone(config, false);
        assertEquals(Collections.singletonList(1), ids(reopened, books()));
        cloudDB.closeCloudDBZone(reopened);

        cloudDB.deleteCloudDBZone(name);
        for (CloudDBZoneConfig left : cloudDB.getCloudDBZoneConfigs()) {
            assertFalse(name.equals(left.getCloudDBZoneName()));
        }
        // With creation not allowed, opening a deleted zone fails.
        assertThrows(AGConnectCloudDBException.class, () -> cloudDB.openCloudDBZone(config, false));
    }

    @Test
    public void upsertStoresEveryFieldTypeAndDeleteRemoves() throws Exception {
        CloudDBZone zone = openZone(newZoneName(), CLOUDDBZONE_CLOUD_CACHE);
        // The constructor gives price 7.5 and pages 700; the remaining fields cover each other
        // supported type.
        Book book = new Book(7, "Seven", 7.5);
        book.isbn = 9781234567897L;
        book.edition = 3;
        book.rating = 4;
        book.weight = 0.25f;
        book.inStock = true;
        book.published = new Date(1700000000000L);
        book.note = new Text("A long note");
        book.cover = new byte[] {1, 2, 3};
        assertEquals(Integer.valueOf(1), await(zone.executeUpsert(book)));
        book.title = "Seven, revised";
        // Upserting the same id again counts 1 and replaces the stored object instead of adding a
        // second one.
        assertEquals(Integer.valueOf(1), await(zone.executeUpsert(book)));

        List<Book> stored = toList(await(zone.executeQuery(books(), POLICY_QUERY_DEFAULT)).getSnapshotObjects());
        assertEquals(1, stored.size());
        Book read = stored.get(0);
        assertEquals("Seven, revised", read.title);
        // Author was never set, so the DefaultValue of the NotNull field is what gets stored.
        assertEquals("Unknown", read.author);
        assertNull(read.subtitle);
        assertEquals(Double.valueOf(7.5), read.price);
        assertEquals(Integer.valueOf(700), read.pages);
        assertEquals(Long.valueOf(9781234567897L), read.isbn);
        assertEquals(Short.valueOf((short) 3), read.edition);
        assertEquals(Byte.valueOf((byte) 4), read.rating);
        assertEquals(Float.valueOf(0.25f), read.weight);
        assertTrue(read.inStock);
        assertEquals(new Date(1700000000000L), read.published);
        assertEquals("A long note", read.note.get());
        assertArrayEquals(new byte[] {1, 2, 3}, read.cover);
        // Two writes of the same object leave its version at 2.
        assertEquals(2, read.mVersion);

        assertEquals(Integer.valueOf(1), await(zone.executeDelete(read)));
        // Deleting an object that is already gone counts 0 and does not fail.
        assertEquals(Integer.valueOf(0), await(zone.executeDelete(read)));
        assertEquals(Collections.emptyList(), ids(zone, books()));
    }

    @Test
    public void queryConditionsOrderAndLimit() throws Exception {
        CloudDBZone zone = zoneWithBooks();
        assertEquals(Arrays.asList(2), ids(zone, books().equalTo("title", "Title 2")));
        assertEquals(Arrays.asList(1, 3, 4, 5), ids(zone, books().notEqualTo("id", 2)));
        // Prices above 30 are books 4 (40) and 5 (50); descending order puts 5 first.
        assertEquals(Arrays.asList(5, 4), ids(zone, books().greaterThan("price", 30.0).orderByDesc("price")));
        assertEquals(Arrays.asList(3, 4, 5), ids(zone, books().greaterThanOrEqualTo("pages", 300)));
        assertEquals(Arrays.asList(1, 2), ids(zone, books().lessThan("price", 30.0)));
        // Titles compare as strings, so "Title 1" to "Title 3" are at or below "Title 3".
        assertEquals(Arrays.asList(1, 2, 3), ids(zone, books().lessThanOrEqualTo("title", "Title 3")));
        // Value 9 matches no book and is simply ignored.
        assertEquals(Arrays.asList(2, 4), ids(zone, books().in("id", new Integer[] {2, 4, 9})));
        assertEquals(Arrays.asList(1, 5), ids(zone, books().in("title", new String[] {"Title 1", "Title 5"})));
        // An empty in list, of any field type, matches nothing.
        assertEquals(Collections.emptyList(), ids(zone, books().in("title", new String[0])));
        assertEquals(Collections.emptyList(), ids(zone, books().in("published", new Date[0])));
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), ids(zone, books().beginsWith("title", "Tit")));
        assertEquals(Arrays.asList(3), ids(zone, books().endsWith("title", " 3")));
        assertEquals(Arrays.asList(4), ids(zone, books().contains("title", "le 4")));
        // No book sets subtitle, so all five match isNull and none matches isNotNull.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), ids(zone, books().isNull("subtitle")));
        assertEquals(Collections.emptyList(), ids(zone, books().isNotNull("subtitle")));
        assertEquals(Arrays.asList(5, 4), ids(zone, books().orderByDesc("id").limit(2)));
        // Price order gives 1 to 5; with both arguments 2, skipping two and taking two leaves 3
        // and 4.
        assertEquals(Arrays.asList(3, 4), ids(zone, books().orderByAsc("price").limit(2, 2)));
    }

    @Test
    public void paginationStartsAndEndsAtAnObject() throws Exception {
        CloudDBZone zone = zoneWithBooks();
        Book third = new Book(3, "Title 3", 30.0);
        // The anchor object's price, 30, marks where the page begins: at book 3 itself for
        // startAt.
        assertEquals(Arrays.asList(3, 4, 5), ids(zone, books().orderByAsc("price").startAt(third)));
        // In descending price order the books after 3 are 2 and then 1.
        assertEquals(Arrays.asList(2, 1), ids(zone, books().orderByDesc("price").startAfter(third)));
        assertEquals(Arrays.asList(1, 2, 3), ids(zone, books().endAt(third)));
        assertEquals(Arrays.asList(1, 2), ids(zone, books().orderByAsc("price").endBefore(third)));

        // Running the same query twice returns the same page, so executing a query does not
        // advance it.
        CloudDBZoneQuery<Book> page = books().orderByAsc("price").startAfter(third).limit(1);
        assertEquals(Arrays.asList(4), ids(zone, page));
        assertEquals(Arrays.asList(4), ids(zone, page));

        Book titled = new Book(3, "Title 3", 30.0);
        titled.subtitle = "Three";
        // The anchor's subtitle "Three" differs from the stored book's null subtitle, and the test
        // expects no result.
        assertEquals(Collections.emptyList(),
            ids(zone, books().equalTo("title", "Title 3").orderByAsc("subtitle").startAfter(titled)));
    }

    @Test
    public void aggregatesOverMatchingObjects() throws Exception {
        CloudDBZone zone = zoneWithBooks();
        // Mean of prices 10 to 50 is 30.
        assertEquals(30.0, await(zone.executeAverageQuery(books(), "price", POLICY_QUERY_DEFAULT)), 0.0);
        // Books 3 to 5 have 300 + 400 + 500 = 1200 pages.
        assertEquals(1200L, await(zone.executeSumQuery(books().greaterThan("id", 2), "pages", POLICY_QUERY_DEFAULT)));
        assertEquals(50.0, await(zone.executeMaximumQuery(books(), "price", POLICY_QUERY_DEFAULT)));
        assertEquals(100L, await(zone.executeMinimalQuery(books(), "pages", POLICY_QUERY_DEFAULT)));
        assertEquals(Long.valueOf(2), await(zone.executeCountQuery(books().lessThan("id", 3), "id",
            POLICY_QUERY_DEFAULT)));
        // Every subtitle is null and the count is 0, so counting a field skips null values.
        assertEquals(Long.valueOf(0), await(zone.executeCountQuery(books(), "subtitle", POLICY_QUERY_DEFAULT)));
    }

    @Test
    public void snapshotListenerIsToldOfWritesUntilRemoved() throws Exception {
        CloudDBZone zone = zoneWithBooks();
        List<String> heard = new CopyOnWriteArrayList<>();
        // The listener is registered for books titled "Title 2", which initially matches book 2
        // only.
        ListenerHandler handler = zone.subscribeSnapshot(books().equalTo("title", "Title 2"), POLICY_QUERY_DEFAULT,
            (snapshot, error) -> {
                try {
                    heard.add(toList(snapshot.getSnapshotObjects()).size() + " upserted "
                        + toList(snapshot.getUpsertedObjects()).size() + " deleted "
                        + toList(snapshot.getDeletedObjects()).size());
                } catch (Exception e) {
                    heard.add(e.toString());
                }
                // Each snapshot is released once its contents have been read.
                snapshot.release();
            });
        // The listener has already run by the time subscribeSnapshot returns, and the first
        // snapshot reports the matching book as upserted.
        assertEquals(Arrays.asList("1 upserted 1 deleted 0"), heard);
        // A zone with a live subscription cannot be closed.
        assertThrows(IllegalStateException.class, () -> cloudDB.closeCloudDBZone(zone));

        // Book 6 also has the title "Title 2", so the next snapshot holds two books, one of them
        // upserted.
        await(zone.executeUpsert(new Book(6, "Title 2", 60.0)));
        // Deleting book 2 leaves one match and reports one deletion.
        await(zone.executeDelete(new Book(2, "Title 2", 20.0)));
        assertEquals(Arrays.asList("1 upserted 1 deleted 0", "2 upserted 1 deleted 0", "1 upserted 0 deleted 1"),
            heard);

        // After removal the listener gets no call for book 7, so the list stays at three entries.
        handler.remove();
        await(zone.executeUpsert(new Book(7, "Title 2", 70.0)));
        assertEquals(3, heard.size());
        cloudDB.closeCloudDBZone(zone);
    }

    @Test
    public void transactionReadsThenWrites() throws Exception {
        CloudDBZone zone = zoneWithBooks();
        // The transaction reads, then writes; returning true asks for a commit.
        boolean committed = await(zone.runTransaction(transaction -> {
            try {
                List<Book> cheap = transaction.executeQuery(books().lessThan("price", 25.0));
                for (Book book : cheap) {
                    // Books 1 (10) and 2 (20) become 25 and 50.
                    book.price = book.price * 2.5;
                }
                transaction.executeUpsert(cheap);
                transaction.executeDelete(Collections.singletonList(new Book(5, "Title 5", 50.0)));
                return true;
            } catch (AGConnectCloudDBException e) {
                return false;
            }
        }));
        assertTrue(committed);
        // With book 5 deleted, prices 1: 25, 3: 30, 4: 40, 2: 50 give the order 1, 3, 4, 2.
        assertEquals(Arrays.asList(1, 3, 4, 2), ids(zone, books().orderByAsc("price")));

        AtomicInteger attempts = new AtomicInteger();
        assertTrue(await(zone.runTransaction(transaction -> {
            try {
                List<Book> read = transaction.executeQuery(books().equalTo("id", 3));
                if (attempts.incrementAndGet() == 1) {
                    // On the first attempt only, book 3 is changed outside the transaction between
                    // its read and its write.
                    await(zone.executeUpsert(new Book(3, "Changed meanwhile", 30.0)));
                }
                read.get(0).subtitle = "Read at attempt " + attempts.get();
                transaction.executeUpsert(read);
                return true;
            } catch (Exception e) {
                return false;
            }
        })));
        Book third = toList(await(zone.executeQuery(books().equalTo("id", 3), POLICY_QUERY_DEFAULT))
            .getSnapshotObjects()).get(0);
        assertEquals("Changed meanwhile", third.title);
        // The final subtitle comes from attempt 2, so the outside change made the transaction
        // function run again, and that second run read the changed title.
        assertEquals("Read at attempt 2", third.subtitle);
    }

    @Test
    public void unsyncedQueryFollowsTheNetworkSwitch() throws Exception {
        String name = newZoneName();
        CloudDBZone zone = openZone(name, CLOUDDBZONE_CLOUD_CACHE);
        await(zone.executeUpsert(new Book(1, "Online", 1.0)));
        // Writes made while the zone's network is disabled stay local and pending.
        cloudDB.disableNetwork(name);
        await(zone.executeUpsert(new Book(2, "Offline", 2.0)));

        CloudDBZoneSnapshot<Book> unsynced = await(zone.executeQueryUnsynced(books()));
        // Only the book written offline counts as unsynced; book 1 was written while online.
        assertEquals(Collections.singletonList("Offline"), titles(unsynced));
        assertTrue(unsynced.hasPendingWrites());
        assertFalse(await(zone.executeQuery(books(), POLICY_QUERY_DEFAULT)).isFromCloud());

        cloudDB.enableNetwork(name);
        // Once the network is enabled again, no unsynced objects or pending writes remain, and
        // queries report cloud data.
        CloudDBZoneSnapshot<Book> synced = await(zone.executeQueryUnsynced(books()));
        assertEquals(Collections.emptyList(), titles(synced));
        assertFalse(synced.hasPendingWrites());
        assertTrue(await(zone.executeQuery(books(), POLICY_QUERY_DEFAULT)).isFromCloud());
    }

    private static List<String> titles(CloudDBZoneSnapshot<Book> snapshot) throws Exception {
        List<String> titles = new ArrayList<>();
        for (Book book : toList(snapshot.getSnapshotObjects())) {
            titles.add(book.title);
        }
        return titles;
    }

    @Test
    public void userKeyChangeIsAnnouncedAndDataKeyUpdates() throws Exception {
        List<AGConnectCloudDB.EventType> events = new CopyOnWriteArrayList<>();
        cloudDB.addEventListener(events::add);
        // The data key listener answers false.
        cloudDB.addDataEncryptionKeyListener(() -> false);
        // A key unique to this run, so the first call's null second argument does not clash with a
        // key set earlier.
        String key = "key" + System.nanoTime();
        assertTrue(await(cloudDB.setUserKey(key, null)));
        assertTrue(await(cloudDB.setUserKey(key, key)));
        // Both key calls succeed, yet exactly one USER_KEY_CHANGED event is heard.
        assertEquals(Collections.singletonList(AGConnectCloudDB.EventType.USER_KEY_CHANGED), events);
        assertTrue(await(cloudDB.updateDataEncryptionKey()));
    }

    @Test
    public void batchLimitAndUnknownFieldAreRejected() throws Exception {
        CloudDBZone zone = openZone(newZoneName(), CLOUDDBZONE_CLOUD_CACHE);
        List<Book> tooMany = new ArrayList<>();
        // The bound is inclusive, giving 1001 books, one more than the batch allows.
        for (int i = 0; i <= 1000; i++) {
            tooMany.add(new Book(i, "Book", 1.0));
        }
        // No await: the oversized batch is rejected as soon as executeUpsert is called.
        assertThrows(IllegalArgumentException.class, () -> zone.executeUpsert(tooMany));
        // A field Book does not declare is rejected while the query is being built.
        assertThrows(IllegalArgumentException.class, () -> books().equalTo("publisher", "Nobody"));
        assertEquals(Collections.emptyList(), ids(zone, books()));
    }
}
