package unnamed;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.modules.switchPhone.bean.PhoneBook;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's contacts as PhoneBook entries (name + numbers) and adds received ones.
 */
public class ContactInserter {

    public static ArrayList<PhoneBook> listContacts(Context context) {
        Map<String, PhoneBook> books = new LinkedHashMap<>();
        Map<String, List<String>> numbers = new LinkedHashMap<>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                if (!books.containsKey(id)) {
                    PhoneBook book = new PhoneBook();
                    book.nameStr = cursor.getString(1);
                    books.put(id, book);
                    numbers.put(id, new ArrayList<>());
                }
                numbers.get(id).add(cursor.getString(2));
            }
            cursor.close();
        }
        for (Map.Entry<String, PhoneBook> entry : books.entrySet()) {
            entry.getValue().phoneNum = numbers.get(entry.getKey()).toArray(new String[0]);
        }
        return new ArrayList<>(books.values());
    }

    public static void insert(List<PhoneBook> phoneBooks) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        for (PhoneBook book : phoneBooks) {
            int back = ops.size();
            ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, back)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, book.nameStr).build());
            if (book.phoneNum != null) {
                for (String number : book.phoneNum) {
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, back)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
                }
            }
        }
        AppContext.getInstance().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
    }
}
