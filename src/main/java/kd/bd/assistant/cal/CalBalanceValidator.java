/*
 * Finds which materials still have a non-zero cost balance or movement in the current period of
 * their cost account. Public material IDs apply to every account, while private materials are tied
 * to owning organizations. Enabled cost accounts are mapped to their owner organizations, grouped
 * by each account's current period, and then queried in batches against the balance entity chosen
 * by isNewBalance. The combined rows become material keys: bare IDs for public materials and
 * organization-prefixed strings for private ones.
 */
package kd.bd.assistant.cal;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Input;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.input.OrmInput;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 成本期末余额检测
 */
public class CalBalanceValidator {

    /**
     * 获取成本期末余额不为0的物料
     * @param pubMaterialIds  公共物料ID 当两组参数是空，表示全部维度均为0
     * @param privateOrg2MaterialIds  组织下的物料ID
     * @return 公共物料返回物料ID,私有物料返回"核算组织#物料"及"归属组织#物料"以确定唯一性
     */
    public static Set<Object> getNotZeroBalMaterial(Set<Long> pubMaterialIds, Map<Long, Set<Long>> privateOrg2MaterialIds){
        // With neither argument holding anything, an empty set is returned and no query runs.
        Set<Object> notZeroMaterial = new HashSet<>(4);
        if ((pubMaterialIds == null || pubMaterialIds.isEmpty())
                && (privateOrg2MaterialIds == null || privateOrg2MaterialIds.isEmpty())){
            return notZeroMaterial;
        }
        // A null map is swapped for an empty one so the keySet and get calls further down need no
        // null checks.
        privateOrg2MaterialIds = privateOrg2MaterialIds == null ? new HashMap<>(4) : privateOrg2MaterialIds;
        boolean isContainsPub = pubMaterialIds != null && ( !pubMaterialIds.isEmpty());
        // 1.查询所有可用的核算成本账簿及关联的核算组织
        final Map<Long, Set<Long>> costaccount2OwnerMap = getEnableCostAccount(isContainsPub, privateOrg2MaterialIds.keySet());
        // 2.按账簿当前期间分组
        final Map<Integer, Set<Long>> period2CostaccountMap = getPeriod2CostAccountMap(costaccount2OwnerMap.keySet());
        // 3.查找期末余额不为0的物料及用来归类使用的核算组织，计算组织
        final DataSet balDS = getNotZeroBal(period2CostaccountMap, costaccount2OwnerMap,pubMaterialIds,privateOrg2MaterialIds);
        // 4. 获取期末余额不为0的物料
        notZeroMaterial = getNotZeroBalMaterialByBalDS(balDS, pubMaterialIds);
        return notZeroMaterial;
    }

    /**
     * Each row carries calorg, owner and material; a material key is read per row and duplicates
     * fold into the set.
     */
    private static Set<Object> getNotZeroBalMaterialByBalDS(DataSet balDS, Set<Long> pubMaterialIds) {
        Set<Object> notZeroMaterial = new HashSet<>(4);
        Iterator<Row> iterator = balDS.iterator();
        while (iterator.hasNext()){
            Row row = iterator.next();
            final Long calorg = row.getLong("calorg");
            final Long owner = row.getLong("owner");
            final Long material = row.getLong("material");
            // A public material is stored as its Long ID; any other material gives two strings,
            // e.g. calorg 10, owner 20 and material 5 give "10#5" and "20#5", so a caller can
            // match by either organization.
            if (pubMaterialIds != null && pubMaterialIds.contains(material)){
                notZeroMaterial.add(material);
            } else {
                notZeroMaterial.add(calorg + "#" + material);
                notZeroMaterial.add(owner + "#" + material);
            }
        }
        return notZeroMaterial;
    }

    public static boolean isNewBalance(){
        // The returned flag picks between the cal_bal and cal_balance field layouts in
        // getNotZeroBal.
        return (Boolean)DispatchServiceHelper.invokeBizService("fi", "cal", "CalBalanceService", "isNewPeriodBal");
    }

    // 期末余额过滤条件
    private static DataSet getNotZeroBal(Map<Integer, Set<Long>> period2CostaccountMap,
                                         Map<Long, Set<Long>> costaccount2OwnerMap,
                                         Set<Long> pubMaterialIds,
                                         Map<Long, Set<Long>> privateOrg2MaterialIds) {
        String entity;
        QFilter beginFilter, inoutFilter;
        if (isNewBalance()) {
            entity = "cal_bal";
            // An opening row counts when any of quantity, standard cost or actual cost is
            // non-zero; the in/out filter counts any non-zero receipt or issue amount.
            beginFilter = new QFilter("baseqty_bal", "<>", 0).or("standardcost_bal", "<>", 0).or("actualcost_bal", "<>" , 0);
            inoutFilter = new QFilter("baseqty_in", "<>", 0).or("standardcost_in", "<>", 0).or("actualcost_in", "<>", 0)
                    .or("baseqty_out", "<>", 0).or("standardcost_out", "<>", 0).or("actualcost_out", "<>", 0);
        } else {
            entity = "cal_balance";    
            beginFilter = new QFilter("periodendqty", "<>", 0).or("periodendstandardcost", "<>", 0).or("periodendactualcost", "<>" , 0);
            inoutFilter = new QFilter("periodinqty", "<>", 0).or("periodinstandardcost", "<>", 0).or("periodinactualcost", "<>", 0)
            .or("periodissueqty", "<>", 0).or("periodissuestandardcost", "<>", 0).or("periodissueactualcost", "<>", 0);
        }
        List<Input> inputs = new ArrayList<>(4);
        for (Map.Entry<Integer, Set<Long>> integerSetEntry : period2CostaccountMap.entrySet()) {
            // Period is periodyear * 100 + periodnumber, as built in getPeriod2CostAccountMap, so
            // plain integer comparison orders periods.
            final int period = integerSetEntry.getKey();
            final Set<Long> costAccountIds = integerSetEntry.getValue();
            // 每50个账簿分一组
            Lists.partition(Arrays.asList(costAccountIds.toArray(new Long[]{})), 50).forEach(costAccountIdlist -> {
                // 核算物料集合：公共物料加上账簿所属组织下的私有物料
                Set<Long> materialIds = new HashSet<>(4);
                // Public materials are queried for every account group; private ones only for the
                // organizations behind the accounts in this group.
                if (pubMaterialIds != null && (!pubMaterialIds.isEmpty())) {
                    materialIds.addAll(pubMaterialIds);
                }
                // 逐项将财务组织、组织下的物料放入条件中
                for (Long costaccountId : costAccountIdlist) {
                    Set<Long> ownerIds = costaccount2OwnerMap.get(costaccountId);
                    // Accounts without an owner set add no private materials.
                    if (ownerIds == null) {
                        continue;
                    }
                    for (Long ownerId : ownerIds) {
                        Set<Long> privateMat = privateOrg2MaterialIds.get(ownerId);
                        if (privateMat != null && (!privateMat.isEmpty())) {
                            materialIds.addAll(privateMat);
                        }
                    }
                }
                // 按物料拆分，每页1000项
                Lists.partition(Arrays.asList(materialIds.toArray(new Long[]{})), 1000).forEach(materialList -> {
                    // 将账簿、物料、期间条件放入开始，计算期间包含当前期间
                    QFilter begin = new QFilter("endperiod", ">=", period);
                    begin.and("period", "<", period);
                    begin.and("costaccount", "in", costAccountIdlist);
                    begin.and("material", "in", materialList);
                    begin.and(beginFilter);
                    final OrmInput beginInput = new OrmInput(CalBalanceValidator.class.getName(), entity,
                            "calorg,owner,material",  begin.toArray());
                    inputs.add(beginInput);
                    // 将账簿、物料、期间条件放入本期发生的条件中
                    QFilter inout = new QFilter("endperiod", ">", period);
                    inout.and("period", ">=", period);
                    inout.and("costaccount", "in", costAccountIdlist);
                    inout.and("material", "in", materialList);
                    inout.and(inoutFilter);
                    final OrmInput inOutInput = new OrmInput(CalBalanceValidator.class.getName(), entity,
                            "calorg,owner,material", inout.toArray());
                    inputs.add(inOutInput);
                });
            });
        }
        final DataSet balDS;
        // When no input was built, for example because no account or material matched, an empty
        // data set with the same three columns is returned so the reader loop just finds no rows.
        if (inputs.isEmpty()) {
            final RowMeta rowMeta = ORM.create().createRowMeta(entity, "calorg,owner,material");
            balDS = Algo.create(CalBalanceValidator.class.getName()).createDataSet(new ArrayList<Row>(16), rowMeta);
        } else {
            // All batched inputs are read into one data set with the calorg, owner and material
            // columns.
            balDS = Algo.create(CalBalanceValidator.class.getName()).createDataSet(inputs.toArray(new OrmInput[0]));
        }
        return balDS;
    }


    /**
     * 查询启用的核算成本账簿，含业务核算组织下对应的财务组织
     * @param isContainsPub
     * @param privateOrgIds
     * @return
     */
    private static Map<Long, Set<Long>> getEnableCostAccount(boolean isContainsPub, Set<Long> privateOrgIds) {
        QFilter filter = new QFilter("enable", "=", Boolean.TRUE);
        // 若有公共物料，则无需限定组织；反之必须限定组织
        final Map<Long, Set<Long>> allCalorgId2OwnerIds = getAllCalOrgId2OwnerIds(privateOrgIds, isContainsPub);
        // Without public materials only accounts of the private organizations' accounting orgs are
        // needed; with them, every enabled account is read.
        if (!isContainsPub) {
            filter.and("calorg", "in", allCalorgId2OwnerIds.keySet());
        }
        Map<Long, Set<Long>> map = new HashMap<>(4);
        try(final DataSet ds = QueryServiceHelper.queryDataSet(CalBalanceValidator.class.getName(),
                "cal_bd_costaccount", "id,calorg", filter.toArray(), null)){
            for (Row row : ds) {
                Set<Long> owners = allCalorgId2OwnerIds.get(row.getLong("calorg"));
                // An accounting org missing from the accounting-system map is given an owner set
                // holding only itself.
                if (owners == null){
                    // 异常的财务组织
                    owners = new HashSet<>(4);
                    owners.add(row.getLong("calorg"));
                }
                map.put(row.getLong("id"), owners);
            }
        }
        return map;
    }

    /**
     * 获取所有的业务核算组织及归属的业务组织
     * @param privateOrgIds
     * @param isContainsPub
     * @return
     */
    private static Map<Long, Set<Long>> getAllCalOrgId2OwnerIds(Set<Long> privateOrgIds, boolean isContainsPub) {
        QFilter bizOrgQf = null;
        // The bizorg filter applies only when no public materials are given and private orgs
        // exist; otherwise the filter array holds null and every accounting system entry is read.
        if (!isContainsPub && (!privateOrgIds.isEmpty())){
            bizOrgQf = new QFilter("bizorgentry.bizorg", "in", privateOrgIds);
        }
        DynamicObjectCollection accSysColl = QueryServiceHelper.query("bd_accountingsys",
                "id,number,name," + "bizorgentry.bizorg as ownerid,bizorgentry.bizacctorg as calorgid",
                new QFilter[] {bizOrgQf}, null);
        Map<Long, Set<Long>> allCalorgId2OwnerIds = new HashMap<>(4);
        for (DynamicObject dynamicObject : accSysColl) {
            Long calorgid = dynamicObject.getLong("calorgid");
            Long ownerid = dynamicObject.getLong("ownerid");
            // Each accounting org maps to its owners plus itself: entries (owner 20, org 10) and
            // (owner 21, org 10) give 10 -> {20, 21, 10}.
            Set<Long> ownerids = allCalorgId2OwnerIds.computeIfAbsent(calorgid, k -> new HashSet<>(4));
            ownerids.add(ownerid);
            ownerids.add(calorgid);
        }
        return allCalorgId2OwnerIds;
    }


    // 账簿按当前期间进行分组
    private static Map<Integer, Set<Long>> getPeriod2CostAccountMap(Set<Long> costaccountIds){
        final Map<Integer, Set<Long>> period2CostaccountMap = new HashMap<>(4);
        // No accounts means no periods to look up, so the query is skipped.
        if (costaccountIds.isEmpty()) {
            return period2CostaccountMap;
        }
        QFilter filter = new QFilter("entry.costaccount", "in", costaccountIds);
        filter.and("entry.isenabled", "=", Boolean.TRUE);
        try( final DataSet ds = QueryServiceHelper.queryDataSet(CalBalanceValidator.class.getName(), "cal_sysctrlentity",
                "entry.costaccount,entry.currentperiod.periodyear,entry.currentperiod.periodnumber", filter.toArray(), null);){
            for (Row row : ds) {
                final Integer year = row.getInteger("entry.currentperiod.periodyear");
                final Integer number = row.getInteger("entry.currentperiod.periodnumber");
                final Long costaccount = row.getLong("entry.costaccount");
                // Entries without a current period year or number cannot be placed in a period and
                // are left out.
                if (year == null || number == null) {
                    continue;
                }
                // Period number 3 of year Y becomes Y * 100 + 3, and accounts sharing that value
                // share one group.
                int period = year * 100 + number;
                Set<Long> costAccounts = period2CostaccountMap.computeIfAbsent(period, k -> new HashSet<>(4));
                costAccounts.add(costaccount);
            }
        }
        return period2CostaccountMap;
    }

}
