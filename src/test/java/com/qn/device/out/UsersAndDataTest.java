/*
 * Checks user building, conversion to and from the scale's BleUser, the licence-gated calculations
 * and the algorithm and age helpers, through api and the helpers of SdkTestBase. Each test sets
 * its licence first with passLicence or AuthConfig.update, and several rely on starting without
 * one. buildUser and recalculateScaleData report through an Answer, whose last() code is compared
 * with CheckStatus codes.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.qingniu.scale.model.BleUser;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

import org.junit.Test;

import java.util.Date;

import sdk.internal.core.util.AlgorithmUtils;
import sdk.internal.core.util.AuthConfig;
import sdk.internal.core.util.DateUtils;

public class UsersAndDataTest extends SdkTestBase {

    /**
     * Calls the long buildUser overload with height fixed at 170 and no indicate config, dropping
     * the user and returning the last status code.
     */
    private int buildCode(String id, String gender, Date birthday, int athleteType, UserShape shape, UserGoal goal,
                          double clothes, int index, int secret) {
        Answer answer = new Answer();
        api.buildUser(id, 170, gender, birthday, athleteType, shape, goal, clothes, index, secret, null, answer);
        return answer.last();
    }

    /**
     * Each call repairs the value the previous one failed on, so the codes show the check order:
     * licence, null shape, gender, id, birthday, athlete type, shape-goal pair, clothes, index,
     * secret.
     */
    @Test
    public void buildUserChecksEachValueInOrder() {
        Date born = yearsAgo(30);
        UserShape none = UserShape.SHAPE_NONE;
        UserGoal noGoal = UserGoal.GOAL_NONE;
        assertEquals(CheckStatus.ERROR_NOT_INIT_SDK.getCode(), buildCode("u", "male", born, 0, none, noGoal, 0, 0, 0));
        passLicence();
        // Gender, id, birthday and athlete type are all bad here too, yet the null shape is
        // reported first.
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), buildCode(null, "x", null, 9, null, noGoal, 0, 0, 0));
        // Gender is matched case-sensitively: Male fails where male and female pass.
        assertEquals(CheckStatus.ERROR_USER_GENDER.getCode(), buildCode(null, "Male", null, 9, none, noGoal, 0, 0, 0));
        assertEquals(CheckStatus.ERROR_USER_ID_EMPTY.getCode(), buildCode(null, "female", null, 9, none, noGoal, 0, 0, 0));
        assertEquals(CheckStatus.ERROR_USER_BIRTHDAY.getCode(), buildCode("u", "female", null, 9, none, noGoal, 0, 0, 0));
        assertEquals(CheckStatus.ERROR_USER_BIRTHDAY.getCode(), buildCode("u", "female", yearsAgo(-1), 9, none, noGoal, 0, 0, 0));
        // Athlete type 2 is rejected; this class passes 0 and 1.
        assertEquals(CheckStatus.ERROR_USER_ATHLETE_TYPE.getCode(), buildCode("u", "female", born, 2, none, UserGoal.GOAL_LOSE_FAT, 0, 0, 0));
        // NONE shape with LOSE_FAT is refused before the negative clothes weight is looked at.
        assertEquals(CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE.getCode(), buildCode("u", "female", born, 1, none, UserGoal.GOAL_LOSE_FAT, -1, 0, 0));
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), buildCode("u", "female", born, 1, none, noGoal, -1, 0, 0));
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), buildCode("u", "female", born, 1, none, noGoal, 0, -1, 0));
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), buildCode("u", "female", born, 1, none, noGoal, 0, 0, -1));
    }

    /**
     * The long overload keeps every argument, the same Date instance included; showIndicate false
     * clears isIndicateDis, and isMeasureFat is true unasked.
     */
    @Test
    public void buildUserHoldsEveryValueGiven() {
        passLicence();
        Date born = yearsAgo(25);
        QNIndicateConfig hidden = new QNIndicateConfig();
        hidden.setShowIndicate(false);
        Answer answer = new Answer();
        QNUser user = api.buildUser("u7", 182, "female", born, 1, UserShape.SHAPE_SLIM, UserGoal.GOAL_GAIN_MUSCLE,
                1.5, 3, 1234, hidden, answer);
        assertEquals(CheckStatus.OK.getCode(), answer.last());
        assertEquals("u7", user.getUserId());
        assertEquals(182, user.getHeight());
        assertEquals("female", user.getGender());
        assertSame(born, user.getBirthDay());
        assertEquals(1, user.getAthleteType());
        assertEquals(UserShape.SHAPE_SLIM, user.getUserShape());
        assertEquals(UserGoal.GOAL_GAIN_MUSCLE, user.getUserGoal());
        assertEquals(1.5, user.getClothesWeight(), 0);
        assertEquals(3, user.getIndex());
        assertEquals(1234, user.getSecret());
        assertEquals(false, user.isIndicateDis());
        assertTrue(user.isMeasureFat());
        // The short overload, given no config, leaves isIndicateDis on.
        assertTrue(api.buildUser("u8", 170, "male", born, new Answer()).isIndicateDis());
    }

    @Test
    public void toBleUserGivesOnlyUserScalesTheSlotAndKey() {
        passLicence();
        QNUser user = api.buildUser("u", 165, "female", yearsAgo(40), 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0.5, 2, 99, new Answer());
        // With true, the secret 99 becomes the scale user's key; age 40 is computed from the
        // birthday.
        BleUser scaleUser = user.toBleUser(user, true);
        assertEquals(165, scaleUser.getHeight());
        // female maps to gender 0, and initWithBleUser maps 0 back to female.
        assertEquals(0, scaleUser.getGender());
        assertEquals(40, scaleUser.calcAge());
        assertEquals(0.5, scaleUser.getClothesWeight(), 0);
        assertEquals(2, scaleUser.getUserIndex());
        assertEquals(99, scaleUser.getUserKey());
        assertEquals(-1, user.toBleUser(user, false).getUserKey());

        QNUser back = new QNUser();
        back.initWithBleUser(scaleUser);
        assertEquals("female", back.getGender());
        assertEquals(99, back.getSecret());
        // A QNUser with nothing set converts to null rather than to a default BleUser.
        assertNull(new QNUser().toBleUser(new QNUser(), true));
    }

    @Test
    public void physiqueCalculationNeedsALicenceWithPhysique() {
        QNUser user = user();
        Date time = new Date();
        assertNull(api.physiqueCalculation(user, 0, 72.25, time));

        AuthConfig.update(licence(true, false));
        QNScaleData data = api.physiqueCalculation(user, 0, 72.25, time);
        assertEquals(72.25, data.getItemValue(QNScaleData.TYPE_WEIGHT), 0);
        // Both BMI checks fit a height of 170 cm: 72.25 / 1.7² = 72.25 / 2.89 = 25.0.
        assertEquals(25.0, data.getItemValue(QNScaleData.TYPE_BMI), 0);
        assertSame(time, data.getMeasureTime());
    }

    @Test
    public void generateScaleDataRefusesEncryptionAndEveryPackedString() {
        QNUser user = user();
        AuthConfig.update(licence(false, true));
        // Whether only the second licence flag is set or neither, this packed string yields null.
        assertNull(api.generateScaleData(user, "1234", 70, 500, 400, 70, "packed", new Date()));
        AuthConfig.update(licence(false, false));
        assertNull(api.generateScaleData(user, "1234", 70, 500, 400, 70, "packed", new Date()));
    }

    @Test
    public void storedDataBecomesTheUsersMeasurement() {
        QNUser user = user();
        QNScaleStoreData stored = new QNScaleStoreData();
        stored.setWeight(57.8);
        stored.setInnerResistance50(450);
        stored.setHeartRate(66);
        // Without a user no data is made, even with the weight set.
        assertNull(stored.generateScaleData());

        stored.setUser(user);
        QNScaleData data = stored.generateScaleData();
        assertEquals(57.8, data.getItemValue(QNScaleData.TYPE_WEIGHT), 0);
        // 57.8 / 2.89 = 20.0, the same 170 cm height as above.
        assertEquals(20.0, data.getItemValue(QNScaleData.TYPE_BMI), 0);
        assertEquals(450, data.getItemValue(QNScaleData.TYPE_RESISTANCE_50), 0);
        assertEquals(66, data.getItemValue(QNScaleData.TYPE_HEART_RATE), 0);
        // Resistance and heart rate are copied across, and the data points at the same user.
        assertSame(user, data.getUser());
    }

    @Test
    public void recalculateScaleDataNeedsEncryptionAndAValidHmac() {
        QNUser user = user();
        Answer plain = new Answer();
        assertNull(api.recalculateScaleData(user, 500, 400, "packed", plain));
        // Without a licence the call says resistance encryption must be enabled.
        assertEquals(CheckStatus.SHOULD_ENABLE_RES_ENCRYPT.getCode(), plain.last());

        AuthConfig.update(licence(false, true));
        Answer encrypted = new Answer();
        assertNull(api.recalculateScaleData(user, 500, 400, "packed", encrypted));
        // With the second licence flag set, the packed string now fails at the HMAC check instead.
        assertEquals(CheckStatus.INVALIDATE_HMAC.getCode(), encrypted.last());
    }

    @Test
    public void algorithmMatchesShapeAndGoalPairs() {
        // NONE with NONE gives 0; a shape without a goal, a goal without a shape, or STRONG with
        // GAIN_MUSCLE give -1.
        assertEquals(0, AlgorithmUtils.matchAlgorithm(UserShape.SHAPE_NONE, UserGoal.GOAL_NONE));
        assertEquals(-1, AlgorithmUtils.matchAlgorithm(UserShape.SHAPE_SLIM, UserGoal.GOAL_NONE));
        assertEquals(-1, AlgorithmUtils.matchAlgorithm(UserShape.SHAPE_NONE, UserGoal.GOAL_STAY_HEALTH));
        assertEquals(-1, AlgorithmUtils.matchAlgorithm(UserShape.SHAPE_STRONG, UserGoal.GOAL_GAIN_MUSCLE));
        assertEquals(10, AlgorithmUtils.matchAlgorithm(UserShape.SHAPE_NORMAL, UserGoal.GOAL_STAY_HEALTH));
        assertEquals(4, AlgorithmUtils.matchAlgorithm(UserShape.SHAPE_SLIM, UserGoal.GOAL_GAIN_MUSCLE));
        // The same algorithm 4 maps to 3 or 4 depending on the first argument.
        assertEquals(3, AlgorithmUtils.toWspAlgorithm(1, 4));
        assertEquals(4, AlgorithmUtils.toWspAlgorithm(0, 4));
    }

    @Test
    public void ageCountsWholeYears() {
        assertEquals(30, DateUtils.getAge(yearsAgo(30)));
        // Born one day later than 30 years ago, the 30th birthday is still tomorrow, so the count
        // is 29.
        Date dayBeforeBirthday = new Date(yearsAgo(30).getTime() + 24 * 3600 * 1000L);
        assertEquals(29, DateUtils.getAge(dayBeforeBirthday));
        assertEquals(-1, DateUtils.getAge(yearsAgo(-1)));
    }
}
