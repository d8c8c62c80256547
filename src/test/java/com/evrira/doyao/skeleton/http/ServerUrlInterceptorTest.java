/*
 * Calls the app's InteractorApiService directly, and the Backend rule's stub server answers. For a
 * new uid, after a checkIsLogin call, joining with a known code succeeds and the class list then
 * holds one class with id 12. An unknown code makes execute throw ApiException.ResultException
 * with a nonzero error code.
 */
package com.evrira.doyao.skeleton.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.baidu.classroom.TestSupport;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.http.domain.InteractorApiService;
import com.evrira.doyao.skeleton.model.Classroom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server_url setting sends the app's own API calls to the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ServerUrlInterceptorTest {
    @Rule
    public final TestSupport.Backend backend = new TestSupport.Backend();

    /**
     * The varargs are taken as key, value pairs. For example, ("user_id", uid, "classroom_code",
     * "K7Q2PX") gives two entries before singParams signs them. An odd count throws on the last
     * key.
     */
    private static Map<String, Object> params(String... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return ApiConstants.ApiClientHelper.singParams(map);
    }

    @Test
    public void joinByCodeThenListClasses() throws Exception {
        InteractorApiService api = Skeleton.component().interactorApiService();
        String uid = "3000000077";
        // This is the first call for this uid, made before joining, and its response is not
        // checked.
        api.checkIsLogin(uid, params("user_id", uid)).execute();

        assertTrue(api.joinClass(uid, "K7Q2PX", params("user_id", uid, "classroom_code", "K7Q2PX")).execute().isSuccessful());
        List<Classroom> rooms = api.getClassRoomList(uid, params("user_id", uid)).execute().body().data;
        assertEquals(1, rooms.size());
        assertEquals(12, rooms.get(0).getId());

        try {
            // A refused join comes out as an exception thrown by execute, not as an unsuccessful
            // response.
            api.joinClass(uid, "NOPE00", params("user_id", uid, "classroom_code", "NOPE00")).execute();
            fail("an unknown code must be refused");
        } catch (ApiException.ResultException e) {
            assertTrue(e.getErrCode() != 0);
        }
    }
}
