-- The bundled city database (src/main/assets/city_guide.db) of the sample city "示例城" (Sample City),
-- a made-up city inside the box lat 30.00..30.10, lng 120.00..120.15 (centre 30.05, 120.075).
-- Only the tables and columns that CityGuideDao reads. Rebuild the asset from this file:
--   rm -f src/main/assets/city_guide.db && sqlite3 src/main/assets/city_guide.db < src/main/sql/city_guide.sql
-- Remote pictures point at the replacement API server (http://open.torbelio.com/pic/...); topic and pic
-- rows hold asset paths (the code prefixes them with assets:///).

-- POI categories (PoiCategory constants)
CREATE TABLE poi_category (id INTEGER PRIMARY KEY, name TEXT);
INSERT INTO poi_category VALUES (32, '景点');
INSERT INTO poi_category VALUES (77, '交通');
INSERT INTO poi_category VALUES (78, '美食');
INSERT INTO poi_category VALUES (147, '购物');
INSERT INTO poi_category VALUES (148, '体验');

-- mapstatus 1 = usable coordinates; grade is on the doubled 0-10 scale (comment stars x 2)
CREATE TABLE place_poi (id INTEGER PRIMARY KEY, cateid INTEGER, chinesename TEXT, englishname TEXT, localname TEXT,
	tagtext TEXT, beentocounts INTEGER NOT NULL DEFAULT 0, commentcounts INTEGER NOT NULL DEFAULT 0,
	grade INTEGER NOT NULL DEFAULT 0, lat REAL, lng REAL, mapstatus INTEGER, pic_s TEXT, pic_b TEXT, pic_b1 TEXT,
	pic_b2 TEXT, introduction TEXT, address TEXT, wayto TEXT, opentime TEXT, price TEXT, phone TEXT, site TEXT, tips TEXT);

INSERT INTO place_poi VALUES (101, 32, '钟楼', 'Clock Tower', 'Clock Tower', '城市地标', 120, 4, 7, 30.05, 120.075, 1,
	'http://open.torbelio.com/pic/poi101_s.jpg', 'http://open.torbelio.com/pic/poi101_b.jpg', 'http://open.torbelio.com/pic/poi101_b1.jpg', 'http://open.torbelio.com/pic/poi101_b2.jpg',
	'钟楼建于城市正中心，四面钟盘每到整点鸣响。登上顶层可以看到全城和远处的湖面。', '示例城中心广场1号', '地铁1号线中心广场站A出口步行2分钟', '09:00-18:00', '20元', '0571-0000101', 'http://open.torbelio.com/site/clocktower', '整点时在广场上听钟声最好。');
INSERT INTO place_poi VALUES (102, 32, '北门', 'North Gate', 'North Gate', '古城门', 80, 1, 8, 30.059, 120.075, 1,
	'http://open.torbelio.com/pic/poi102_s.jpg', 'http://open.torbelio.com/pic/poi102_b.jpg', 'http://open.torbelio.com/pic/poi102_b1.jpg', 'http://open.torbelio.com/pic/poi102_b2.jpg',
	'老城保存最完整的城门，城楼上有一个小小的城史展览。', '北门街88号', '公交3路北门站', '08:30-17:30', '免费', '', '', '');
INSERT INTO place_poi VALUES (103, 32, '湖心公园', 'Lake Park', 'Lake Park', '湖景', 60, 0, 6, 30.05, 120.0957, 1,
	'http://open.torbelio.com/pic/poi103_s.jpg', 'http://open.torbelio.com/pic/poi103_b.jpg', 'http://open.torbelio.com/pic/poi103_b1.jpg', 'http://open.torbelio.com/pic/poi103_b2.jpg',
	'围绕小湖的城市公园，清晨有很多散步和打太极的居民。', '东湖路2号', '公交5路湖心公园站', '全天开放', '免费', '', '', '');
INSERT INTO place_poi VALUES (104, 32, '南山寺', 'South Hill Temple', 'South Hill Temple', '寺庙,登山', 200, 0, 7, 30.014, 120.075, 1,
	'http://open.torbelio.com/pic/poi104_s.jpg', 'http://open.torbelio.com/pic/poi104_b.jpg', 'http://open.torbelio.com/pic/poi104_b1.jpg', 'http://open.torbelio.com/pic/poi104_b2.jpg',
	'南山半腰的古寺，沿石阶上山约二十分钟。', '南山路100号', '公交8路南山站', '07:00-17:00', '10元', '0571-0000104', '', '石阶较陡，请穿平底鞋。');
INSERT INTO place_poi VALUES (105, 32, '西塔', 'West Tower', 'West Tower', '古塔', 80, 0, 7, 30.05, 120.0024, 1,
	'http://open.torbelio.com/pic/poi105_s.jpg', 'http://open.torbelio.com/pic/poi105_b.jpg', 'http://open.torbelio.com/pic/poi105_b1.jpg', 'http://open.torbelio.com/pic/poi105_b2.jpg',
	'城西河边的七层砖塔。', '西河路7号', '公交12路西塔站', '09:00-17:00', '15元', '', '', '');
INSERT INTO place_poi VALUES (106, 32, '老城墙遗址', 'Old City Wall', 'Old City Wall', '遗址', 30, 0, 9, 0, 0, 0,
	'http://open.torbelio.com/pic/poi106_s.jpg', 'http://open.torbelio.com/pic/poi106_b.jpg', 'http://open.torbelio.com/pic/poi106_b1.jpg', 'http://open.torbelio.com/pic/poi106_b2.jpg',
	'散落在老城几处的城墙残段，暂无准确坐标。', '老城区', '', '全天开放', '免费', '', '', '');

INSERT INTO place_poi VALUES (201, 78, '老街面馆', 'Old Street Noodles', 'Old Street Noodles', '面食', 90, 2, 7, 30.03, 120.05, 1,
	'http://open.torbelio.com/pic/poi201_s.jpg', 'http://open.torbelio.com/pic/poi201_b.jpg', 'http://open.torbelio.com/pic/poi201_b1.jpg', 'http://open.torbelio.com/pic/poi201_b2.jpg',
	'开了三十年的面馆，招牌是葱油拌面。', '老街15号', '公交3路老街站', '06:30-14:00', '人均25元', '0571-0000201', '', '早上排队的人多。');
INSERT INTO place_poi VALUES (202, 78, '河边小馆', 'Riverside Bistro', 'Riverside Bistro', '家常菜', 40, 0, 6, 30.0345, 120.05, 1,
	'http://open.torbelio.com/pic/poi202_s.jpg', 'http://open.torbelio.com/pic/poi202_b.jpg', 'http://open.torbelio.com/pic/poi202_b1.jpg', 'http://open.torbelio.com/pic/poi202_b2.jpg',
	'河边的家常菜馆。', '河滨路3号', '', '11:00-21:00', '人均60元', '', '', '');
INSERT INTO place_poi VALUES (203, 78, '点心铺', 'Dim Sum House', 'Dim Sum House', '点心', 75, 0, 8, 30.03, 120.059, 1,
	'http://open.torbelio.com/pic/poi203_s.jpg', 'http://open.torbelio.com/pic/poi203_b.jpg', 'http://open.torbelio.com/pic/poi203_b1.jpg', 'http://open.torbelio.com/pic/poi203_b2.jpg',
	'现做的各式点心。', '东街21号', '', '07:00-20:00', '人均40元', '', '', '');
INSERT INTO place_poi VALUES (204, 78, '夜市烧烤', 'Night Market Grill', 'Night Market Grill', '烧烤,夜宵', 55, 0, 6, 30.021, 120.05, 1,
	'http://open.torbelio.com/pic/poi204_s.jpg', 'http://open.torbelio.com/pic/poi204_b.jpg', 'http://open.torbelio.com/pic/poi204_b1.jpg', 'http://open.torbelio.com/pic/poi204_b2.jpg',
	'夜市里最热闹的烧烤摊。', '夜市街', '', '18:00-02:00', '人均50元', '', '', '');
INSERT INTO place_poi VALUES (205, 78, '茶餐厅', 'Tea Restaurant', 'Tea Restaurant', '茶点', 20, 0, 5, 30.03, 120.0385, 1,
	'http://open.torbelio.com/pic/poi205_s.jpg', 'http://open.torbelio.com/pic/poi205_b.jpg', 'http://open.torbelio.com/pic/poi205_b1.jpg', 'http://open.torbelio.com/pic/poi205_b2.jpg',
	'奶茶和菠萝包。', '西街9号', '', '07:00-22:00', '人均35元', '', '', '');
INSERT INTO place_poi VALUES (206, 78, '湖鲜酒家', 'Lake Fish Restaurant', 'Lake Fish Restaurant', '湖鲜', 65, 0, 7, 30.045, 120.064, 1,
	'http://open.torbelio.com/pic/poi206_s.jpg', 'http://open.torbelio.com/pic/poi206_b.jpg', 'http://open.torbelio.com/pic/poi206_b1.jpg', 'http://open.torbelio.com/pic/poi206_b2.jpg',
	'湖鱼和时令蔬菜。', '湖滨路18号', '', '10:30-21:30', '人均90元', '0571-0000206', '', '');
INSERT INTO place_poi VALUES (207, 78, '北坡甜品', 'North Slope Desserts', 'North Slope Desserts', '甜品', 85, 0, 6, 30.066, 120.05, 1,
	'http://open.torbelio.com/pic/poi207_s.jpg', 'http://open.torbelio.com/pic/poi207_b.jpg', 'http://open.torbelio.com/pic/poi207_b1.jpg', 'http://open.torbelio.com/pic/poi207_b2.jpg',
	'双皮奶和杨枝甘露。', '北坡路6号', '', '12:00-23:00', '人均30元', '', '', '');

INSERT INTO place_poi VALUES (301, 147, '中心商场', 'Central Mall', 'Central Mall', '商场', 150, 0, 7, 30.052, 120.078, 1,
	'http://open.torbelio.com/pic/poi301_s.jpg', 'http://open.torbelio.com/pic/poi301_b.jpg', 'http://open.torbelio.com/pic/poi301_b1.jpg', 'http://open.torbelio.com/pic/poi301_b2.jpg',
	'全城最大的购物中心。', '中心广场5号', '地铁1号线中心广场站', '10:00-22:00', '', '', '', '');
INSERT INTO place_poi VALUES (302, 147, '老街手作市集', 'Old Street Craft Market', 'Old Street Craft Market', '手工艺品', 70, 0, 8, 30.031, 120.052, 1,
	'http://open.torbelio.com/pic/poi302_s.jpg', 'http://open.torbelio.com/pic/poi302_b.jpg', 'http://open.torbelio.com/pic/poi302_b1.jpg', 'http://open.torbelio.com/pic/poi302_b2.jpg',
	'周末的手工艺品市集。', '老街30号', '', '周六日 10:00-18:00', '', '', '', '');
INSERT INTO place_poi VALUES (401, 148, '湖上泛舟', 'Lake Boating', 'Lake Boating', '游船', 95, 0, 8, 30.051, 120.097, 1,
	'http://open.torbelio.com/pic/poi401_s.jpg', 'http://open.torbelio.com/pic/poi401_b.jpg', 'http://open.torbelio.com/pic/poi401_b1.jpg', 'http://open.torbelio.com/pic/poi401_b2.jpg',
	'在湖心公园租一条小船。', '湖心公园码头', '', '09:00-17:00', '每小时60元', '', '', '');
INSERT INTO place_poi VALUES (402, 148, '茶艺课', 'Tea Ceremony Class', 'Tea Ceremony Class', '茶文化', 25, 0, 9, 30.058, 120.071, 1,
	'http://open.torbelio.com/pic/poi402_s.jpg', 'http://open.torbelio.com/pic/poi402_b.jpg', 'http://open.torbelio.com/pic/poi402_b1.jpg', 'http://open.torbelio.com/pic/poi402_b2.jpg',
	'一个小时的茶艺入门课。', '北门街12号', '', '预约', '每人120元', '0571-0000402', '', '');
INSERT INTO place_poi VALUES (501, 77, '示例城火车站', 'Sample City Railway Station', 'Sample City Railway Station', '火车站', 300, 0, 6, 30.006, 120.12, 1,
	'http://open.torbelio.com/pic/poi501_s.jpg', 'http://open.torbelio.com/pic/poi501_b.jpg', 'http://open.torbelio.com/pic/poi501_b1.jpg', 'http://open.torbelio.com/pic/poi501_b2.jpg',
	'城市唯一的火车站。', '站前路1号', '地铁1号线火车站站', '05:00-24:00', '', '', '', '');
INSERT INTO place_poi VALUES (502, 77, '中心广场地铁站', 'Central Square Metro', 'Central Square Metro', '地铁', 110, 0, 6, 30.0505, 120.0765, 1,
	'http://open.torbelio.com/pic/poi502_s.jpg', 'http://open.torbelio.com/pic/poi502_b.jpg', 'http://open.torbelio.com/pic/poi502_b1.jpg', 'http://open.torbelio.com/pic/poi502_b2.jpg',
	'地铁1号线换乘站。', '中心广场地下', '', '06:00-23:00', '2-6元', '', '', '');

-- comment authors (face = avatar URL)
CREATE TABLE user (id INTEGER PRIMARY KEY, username TEXT, face TEXT);
INSERT INTO user VALUES (1001, '旅行者小王', 'http://open.torbelio.com/pic/face1001.jpg');
INSERT INTO user VALUES (1002, '背包客', 'http://open.torbelio.com/pic/face1002.jpg');
INSERT INTO user VALUES (1003, 'Anna', 'http://open.torbelio.com/pic/face1003.jpg');
INSERT INTO user VALUES (1004, '老李', 'http://open.torbelio.com/pic/face1004.jpg');

-- datetime in Unix seconds; star on the doubled 0-10 scale
CREATE TABLE poi_comment (id INTEGER PRIMARY KEY, uid INTEGER, poiid INTEGER, comment TEXT, datetime INTEGER, star INTEGER);
INSERT INTO poi_comment VALUES (1, 1001, 101, '钟声很好听，顶层风景不错。', 1388620800, 8);
INSERT INTO poi_comment VALUES (2, 1002, 101, '排队半小时才上去，建议早点来。', 1391299200, 6);
INSERT INTO poi_comment VALUES (3, 1003, 101, 'Great view of the whole city from the top.', 1393718400, 10);
INSERT INTO poi_comment VALUES (4, 1004, 101, '晚上的灯光也很漂亮。', 1396396800, 6);
INSERT INTO poi_comment VALUES (5, 1002, 102, '城楼上的展览很有意思。', 1392595200, 8);
INSERT INTO poi_comment VALUES (6, 1001, 201, '葱油拌面名不虚传。', 1389830400, 8);
INSERT INTO poi_comment VALUES (7, 1004, 201, '人太多了，味道还行。', 1394409600, 6);

-- city introduction sections
CREATE TABLE category (id INTEGER PRIMARY KEY, name TEXT, content TEXT);
INSERT INTO category VALUES (1, '导览', '示例城是一座依湖而建的小城，老城在北，湖在东，南面是南山。
城中心是钟楼和中心广场，从这里步行可以到达大部分景点。
地铁1号线连接火车站和中心广场，公交线路覆盖老城和湖区。
春秋两季气候最好，夏天湿热，冬天偶尔下雪。');
INSERT INTO category VALUES (2, '餐饮', '示例城的早餐以面食为主，老街一带的面馆从清晨开到中午。
湖区的餐馆以湖鱼和时令蔬菜出名。
夜市在每天傍晚开张，烧烤和甜品一直卖到深夜。');
INSERT INTO category VALUES (3, '住宿', '老城内多是小旅馆和客栈，步行到钟楼只要几分钟。
湖边有几家景观酒店，价格较高，周末需要提前预订。
火车站附近有连锁酒店，适合早班车出行。');
INSERT INTO category VALUES (4, '购物', '中心商场是全城最大的购物中心。
老街的手作市集只在周末开放，可以买到本地手工艺品。
湖区小店出售茶叶和湖鲜干货。');

-- recommend page: the code reads 9 topics ordered by order_num; poiid is a comma-separated POI id list
CREATE TABLE topic (id INTEGER PRIMARY KEY, title TEXT, description TEXT, poiid TEXT, pic1 TEXT, pic2 TEXT,
	poinum INTEGER, order_num INTEGER);
INSERT INTO topic VALUES (1, '城中必游', '第一次来示例城，这三个地方不能错过。', '101,102,201', 'pic/topic.png', 'pic/topic.png', 3, 1);
INSERT INTO topic VALUES (2, '湖区一日', '绕湖走一圈，坐船，吃湖鲜。', '103,401,206', 'pic/topic.png', 'pic/topic.png', 3, 2);
INSERT INTO topic VALUES (3, '古城寻迹', '城门、古塔和城墙。', '102,105,106', 'pic/topic.png', 'pic/topic.png', 3, 3);
INSERT INTO topic VALUES (4, '老街早餐', '清晨的面馆和点心铺。', '201,203', 'pic/topic.png', 'pic/topic.png', 2, 4);
INSERT INTO topic VALUES (5, '夜市吃货', '傍晚开张的夜市。', '204,207', 'pic/topic.png', 'pic/topic.png', 2, 5);
INSERT INTO topic VALUES (6, '登高望远', '钟楼和南山寺。', '101,104', 'pic/topic.png', 'pic/topic.png', 2, 6);
INSERT INTO topic VALUES (7, '周末逛街', '商场和手作市集。', '301,302', 'pic/topic.png', 'pic/topic.png', 2, 7);
INSERT INTO topic VALUES (8, '慢生活', '喝茶、划船。', '402,401', 'pic/topic.png', 'pic/topic.png', 2, 8);
INSERT INTO topic VALUES (9, '到达与离开', '火车站和地铁。', '501,502', 'pic/topic.png', 'pic/topic.png', 2, 9);

-- recommend page pictures of the intro, travel-note and Q&A tiles
CREATE TABLE pic (category TEXT, pic_url TEXT);
INSERT INTO pic VALUES ('intro', 'pic/intro.png');
INSERT INTO pic VALUES ('forum', 'pic/forum.png');
INSERT INTO pic VALUES ('ask', 'pic/ask.png');

-- web pages of the travel-note and Q&A tiles
CREATE TABLE info (thread_list_url TEXT, ask_list_url TEXT);
INSERT INTO info VALUES ('http://open.torbelio.com/city/forum', 'http://open.torbelio.com/city/ask');

-- six city coordinates: the box (north, east, south, west) and its centre (lat, lng)
CREATE TABLE citylocation (vlue REAL);
INSERT INTO citylocation VALUES (30.10);
INSERT INTO citylocation VALUES (120.15);
INSERT INTO citylocation VALUES (30.00);
INSERT INTO citylocation VALUES (120.00);
INSERT INTO citylocation VALUES (30.05);
INSERT INTO citylocation VALUES (120.075);
