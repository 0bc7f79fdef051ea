package com.fenlerix.library.common.model.alertprofile;

import java.util.ArrayList;
import java.util.List;

/**
 * Profile class for Alert declaration. Handles declaration levels.
 */
public final class AlertDeclarationProfile extends HashMapProfile {

    /**
     * Detail of available pack levels.
     */
    public enum DeclarationPackLevel {

        // No level configured for the pack.
        INVALID ,

        // Base pack.
        BASE,

        // High pack.
        HIGH,

        // Mega pack.
        MEGA;
    }

    /**
     * Holds all alert declaration settings for a single poi type.
     * Type and order remain unchanged while lock states may change.
     */
    public class AlertDeclarationProfileModel {

        // Final values of emitter
        private final int mPoiType;
        /**
         * Mutable lock flags sit apart from the final identity fields, so callers can update locks
         * on an existing model.
         */
        private final int mPosition;

        // Lock states may change.
        private boolean mIsPoiLocked;
        private boolean mIsPackLocked;

        private final boolean mIsOnUserDirection;
        private final int mPackLevel;

        /**
         *
         * @param poiType Value of poi type for this model.
         * @param position Value of order for this model.
         * @param isPoiLocked Value of lock state for the POI (for user account) this model.
         * @param isOnUserDirection Value of "is warned only on user direction" criterion for this model.
         * @param packLevel Value of pack level for this model.
         */
        public AlertDeclarationProfileModel(int poiType,
                                            int position,
                                            boolean isPoiLocked,
                                            boolean isOnUserDirection,
                                            int packLevel) {
            this.mPoiType               = poiType;
            this.mPosition              = position;
            this.mIsPoiLocked           = isPoiLocked;
            this.mIsOnUserDirection     = isOnUserDirection;
            // A pack lock is never read from the profile. It starts unlocked, and only
            // setIsPackLocked changes it.
            this.mPackLevel             = packLevel;
            // Default assumption
            this.mIsPackLocked          = false;
        }

        public int getPoiType() {
            return mPoiType;
        }

        public int getPosition() {
            return mPosition;
        }

        public boolean isPoiLocked() {
            return mIsPoiLocked;
        }

        public boolean isPackLocked() {
            return mIsPackLocked;
        }

        public boolean isOnUserDirection() {
            return mIsOnUserDirection;
        }

        public int getPackLevel() {
            return mPackLevel;
        }

        public void setIsPoiLocked(boolean isPoiLocked) {
            this.mIsPoiLocked = isPoiLocked;
        }

        public void setIsPackLocked(boolean isPackLocked) {
            this.mIsPackLocked = isPackLocked;
        }
    }

    public static final String KEY = "AlertDeclarationConfig";

    private static final String ALERT_DECLARATION_CONFIG_POI_TYPE = "AlertDeclarationConfigPoiType";
    private static final String ALERT_DECLARATION_CONFIG_POSITION = "AlertDeclarationConfigPosition";
    private static final String ALERT_DECLARATION_CONFIG_IS_POI_LOCKED = "AlertDeclarationConfigIsPoiLocked";
    private static final String ALERT_DECLARATION_CONFIG_IS_ON_USER_DIRECTION = "AlertDeclarationConfigIsOnUserDirection";
    private static final String ALERT_DECLARATION_CONFIG_PACK_LEVEL = "AlertDeclarationConfigPackLevel";

    private static final int poi_type_default = -1;
    private static final int position_default = -1;
    private static final boolean is_poi_locked_default = false;
    private static final boolean is_on_user_direction_default = false;
    /**
     * 0 is outside the 1 to 3 range, so an unconfigured pack level maps to INVALID.
     */
    private static final int pack_level_default = 0;

    // Upper bound (exclusive) of the configured declaration indexes
    private static final int MAX_POI = 100;

    /**
     * For a given applicationId & flag, generate the models of all configured POI types.
     * Indexes are read from 1 until no position is configured.
     *
     * @param applicationId Generate from given application id.
     * @param flag Generate from given flag.
     * @return A list of alert declaration models, ordered by index.
     */
    public final List<AlertDeclarationProfileModel> getModelList(String applicationId, boolean flag){

        List<AlertDeclarationProfileModel> newList = new ArrayList<>();

        int currentPosition = 1;
        // Stops at the first index whose position is missing or negative. Later indexes are
        // skipped even if configured, so a gap ends the list; an index-1 gap gives an empty list.
        while(currentPosition < MAX_POI
                &&
                getPosition(currentPosition, flag, applicationId) >= 0 ){
            // Each getter builds its own key and does its own lookup, so one model costs five
            // lookups plus the loop check.
            newList.add(new AlertDeclarationProfileModel(
                            getPoiType(currentPosition, flag, applicationId),
                            getPosition(currentPosition, flag, applicationId),
                            isPoiLocked(currentPosition, flag, applicationId),
                            isOnUserDirection(currentPosition, flag, applicationId),
                            getPackLevel(currentPosition, flag, applicationId)
                    )
            );
            currentPosition++;
        }
        return newList;
    }

    /**
     * Gets the poi type associated with given position, or
     * {@link AlertDeclarationProfile#poi_type_default} if not found.
     * <p>Generate specific key from given order and value.
     * <br>Perform get from super class.</p>
     * @param position The index to find the poi type for.
     * @param flag The flag related key part.
     * @param applicationId The applicationId related key part.
     * @return The code of the poi type associated with the given index.
     */
    private int getPoiType(int position, boolean flag, String applicationId){
        return getIntValue(generateKeyForDeclaration(applicationId, position, flag, ALERT_DECLARATION_CONFIG_POI_TYPE), poi_type_default);
    }

    /**
     * Gets the position associated with given index, or {@link AlertDeclarationProfile#position_default} if not found.
     * <p>Generate specific key from given order and value.
     * <br>Perform get from super class.</p>
     * @param position The index to find the position for.
     * @param flag The flag related key part.
     * @param applicationId The applicationId related key part.
     * @return The position associated with the given index.
     */
    private int getPosition(int position, boolean flag, String applicationId){
        return getIntValue(generateKeyForDeclaration(applicationId, position, flag, ALERT_DECLARATION_CONFIG_POSITION), position_default);
    }

    /**
     * Gets the lock state associated with given index, or
     * {@link AlertDeclarationProfile#is_poi_locked_default} if not found.
     * <p>Generate specific key from given order and value.
     * <br>Perform get from super class.</p>
     * @param position The index to find the lock state for.
     * @param flag The flag related key part.
     * @param applicationId The applicationId related key part.
     * @return The lock state associated with the given index.
     */
    private boolean isPoiLocked(int position, boolean flag, String applicationId){
        return getBooleanValue(generateKeyForDeclaration(applicationId, position, flag, ALERT_DECLARATION_CONFIG_IS_POI_LOCKED), is_poi_locked_default);
    }

    /**
     * Gets the user direction state associated with given index, or
     * {@link AlertDeclarationProfile#is_on_user_direction_default} if not found.
     * <p>Generate specific key from given order and value.
     * <br>Perform get from super class.</p>
     * @param position The index to find the user direction state for.
     * @param flag The flag related key part.
     * @param applicationId The applicationId related key part.
     * @return The user direction state associated with the given index.
     */
    private boolean isOnUserDirection(int position, boolean flag, String applicationId){
        return getBooleanValue(generateKeyForDeclaration(applicationId, position, flag, ALERT_DECLARATION_CONFIG_IS_ON_USER_DIRECTION), is_on_user_direction_default);
    }

    /**
     * Generate specific key for declaration.
     * @param applicationId Key part related to application id.
     * @param order Key part related to the order in the poi list.
     * @param flag Key part written as 1 when set, 0 otherwise.
     * @param ruleName Key part related to rule name.
     * @return Generated key.
     */
    protected static final String generateKeyForDeclaration(String applicationId, int order, boolean flag, String ruleName){
        // Example: ruleName "R", applicationId "app", order 3, flag true gives "R_app_3_1".
        // Underscores inside applicationId or ruleName can make two different inputs produce the
        // same key.
        return new StringBuffer().append(ruleName).append("_")
                .append(applicationId).append("_")
                .append(order).append("_")
                .append(flag ? 1 : 0).toString();
    }

    /**
     * Gets the level (1 to 3) associated with given index, or
     * {@link AlertDeclarationProfile#pack_level_default} if not found.
     * <p>Generate specific key from given order and value.
     * <br>Perform get from super class.</p>
     * @param position The index to find the pack level for.
     * @param flag The flag related key part.
     * @param applicationId The applicationId related key part.
     * @return The level associated with given poi declaration.
     */
    private int getPackLevel(int position, boolean flag, String applicationId){
        return getIntValue(generateKeyForDeclaration(applicationId, position, flag, ALERT_DECLARATION_CONFIG_PACK_LEVEL), pack_level_default);
    }

    /**
     * @param position The index to find the pack level for.
     * @param flag The flag related key part.
     * @param applicationId The applicationId related key part.
     * @return The level enum associated with given poi declaration (actual configured level for given pack),
     * {@link DeclarationPackLevel#INVALID} if no level configured for given pack.
     */
    private DeclarationPackLevel getDeclarationPackLevel(int position, boolean flag, String applicationId){
        // Maps the stored integer as 1 BASE, 2 HIGH, 3 MEGA; 0 and any other value give INVALID.
        int returnedIntegerValue = getPackLevel(position, flag, applicationId);
        DeclarationPackLevel returnedPackLevel = DeclarationPackLevel.INVALID;
        switch(returnedIntegerValue) {
            case 1 :
                returnedPackLevel = DeclarationPackLevel.BASE;
                break;
            case 2:
                returnedPackLevel = DeclarationPackLevel.HIGH;
                break;
            case 3:
                returnedPackLevel = DeclarationPackLevel.MEGA;
                break;
            default:
                returnedPackLevel = DeclarationPackLevel.INVALID;
        }
        return returnedPackLevel;
    }
}
